/*
 * Turns the JSON body of an HTTP ad response into a VastAd. parse returns null for a null response
 * and for any JSON, decoding or null-pointer failure. Otherwise the ad carries either an error
 * code, mapped from the server's nbr value or set to 1011 when the creative is missing, or the
 * URL-decoded creative with its reward events and back-key options.
 */
package lib.ads.sdk.video.vast;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.inappbrowser.ZaprLogger;
import app.network.HttpResponse;

public class VastParser {

    private static final String TAG = "c";

    public static VastAd parse(HttpResponse httpResponse) {
        if (httpResponse == null) {
            return null;
        }
        VastAd ad = new VastAd();
        try {
            JSONObject responseJson = new JSONObject(httpResponse.body);
            // A missing id makes getString throw JSONException, so parse returns null.
            String id = responseJson.getString("id");

            // An nbr of 0 or more marks an error response; a negative or absent nbr leads to the
            // creative branch.
            if (responseJson.has("nbr") && responseJson.getInt("nbr") >= 0) {
                // Error response: map the "nbr" code to an error code and description.
                ad.errorCode = mapErrorCode(responseJson.getInt("nbr"));
                ad.errorDescription = responseJson.optString("nbrdesc", "No Ad received from server");
            } else {
                String creativeId = responseJson.optString("crid", null);
                String admResponse = responseJson.optString("adm", null);
                int cacheSize = responseJson.optInt("cacheSize", -1);

                // A null or empty adm still returns an ad, one carrying error 1011, rather than
                // null.
                if (TextUtils.isEmpty(admResponse)) {
                    ad.errorCode = 1011;
                    ad.errorDescription = "Invalid ad creative received";
                } else {
                    // The creative is URL-encoded; decoding as UTF-8 turns, for example,
                    // %3CVAST%3E into <VAST> and + into a space.
                    ad.creative = URLDecoder.decode(admResponse, "UTF-8");
                    JSONArray rewardedVideoArray = responseJson.optJSONArray("rewardedVideo");
                    if (rewardedVideoArray != null) {
                        //populate all values only if rewardedVideoArray not null
                        for (int index = 0; index < rewardedVideoArray.length(); index++) {
                            // getJSONObject throws if an element is not an object, and that aborts
                            // the whole parse with null.
                            JSONObject rewardedVideoJSON = rewardedVideoArray.getJSONObject(index);
                            TrackingEvent trackingEvent = new TrackingEvent();
                            // Each missing field keeps TrackingEvent's default, so
                            // {"rewardAmount":5} gives type currency, amount 5.0 and event
                            // COMPLETE.
                            trackingEvent.rewardType = rewardedVideoJSON.optString("rewardType", trackingEvent.rewardType);
                            trackingEvent.rewardAmount = rewardedVideoJSON.optDouble("rewardAmount", trackingEvent.rewardAmount);
                            trackingEvent.eventType = rewardedVideoJSON.optString("eventType", trackingEvent.eventType);
                            ad.trackingEvents.add(trackingEvent);
                        }
                    }
                    // Back-key settings are read only for a successful creative; error ads keep
                    // VastAd's defaults.
                    ad.backEnabled = responseJson.optBoolean("isBackEnabled", false);
                    ad.backKeyPressMessage = responseJson.optString("backKeyPressMessage", "Press back key to dismiss the ad");
                }
            }
        } catch (JSONException e) {
            ZaprLogger.printException(e);
            ZaprLogger.error(TAG, "Error while parsing Video ad response JSON data");
            return null;
        } catch (UnsupportedEncodingException e) {
            ZaprLogger.printException(e);
            ZaprLogger.error(TAG, "Error while decoding URL encoded video ad creative");
            return null;
        } catch (NullPointerException e) {
            ZaprLogger.printException(e);
            ZaprLogger.error(TAG, "Error while parsing Banner ad response JSON data");
            return null;
        }

        return ad;
    }

    /**
     * 1 maps to 1007, 2 to 1009, 3 through 8 to 1001, and every other value, 0 included, to 1000.
     */
    private static int mapErrorCode(int serverErrorCode) {
        switch (serverErrorCode) {
            case 1:
                return 1007;
            case 2:
                return 1009;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return 1001;
            default:
                return 1000;
        }
    }
}
