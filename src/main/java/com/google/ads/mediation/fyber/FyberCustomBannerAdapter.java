/*
 * Loads a banner from an Inneractive ad spot for an AdMob custom event and forwards its events to
 * the mediation listener. requestBannerAd reads the spot ID and keywords from a JSON server
 * parameter, destroys any earlier spot and sends a new request. On success the callback binds the
 * ad into a new RelativeLayout and hands it to onAdLoaded; on failure it maps the SDK error to a
 * numeric code. The browserOpened flag links the events listener to onResume, so that coming back
 * from an external app is reported as a close, and onDestroy tears down both the spot and that
 * link.
 */
package com.google.ads.mediation.fyber;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUserConfig;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;

import java.util.Set;

import org.json.JSONObject;

public class FyberCustomBannerAdapter implements CustomEventBanner {

    private static final String logTag = FyberCustomBannerAdapter.class.getSimpleName();
    /**
     * Current spot, replaced on each request; the success callback compares against it so that
     * callbacks from an older spot are ignored.
     */
    InneractiveAdSpot adSpot;
    /**
     * Created only after a successful load; onResume reuses it to report the close after an
     * external app.
     */
    InneractiveAdViewEventsListener eventsListener;
    /**
     * Set when the ad sends the user to an external app and cleared when the matching close is
     * reported.
     */
    Boolean browserOpened = false;

    /**
     * Default spot ID, used when the server parameter carries no spot ID
     */
    private static String defaultSpotId = "Set_Your_Inneractive_Spot_Id";

    /**
     * Mediation name set on every created spot; only ADMOB and DFP are accepted
     */
    private static InneractiveMediationName mediationName = InneractiveMediationName.ADMOB;

    @Override
    public void onDestroy() {
        Log.d(logTag, "Banner - destroy");
        if (adSpot != null) {
            adSpot.destroy();
            adSpot = null;
        }
        // Dropping the listener stops a later onResume from reporting a close for this destroyed
        // ad.
        if (eventsListener != null) {
            eventsListener = null;
        }
        browserOpened = false;
    }

    @Override
    public void onPause() {
        Log.d(logTag, "Banner - onPause");
    }

    @Override
    public void onResume() {
        Log.d(logTag, "Banner - onResume");

        // Returning to the app after an external app was opened counts as the ad closing. The
        // listener's handler calls onAdClosed and clears browserOpened, so the close is reported
        // once. The handler does not read its spot argument, so passing null is enough.
        if (browserOpened && eventsListener != null) {
            eventsListener.onAdWillCloseInternalBrowser(null);
        }
    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String serverParameter, AdSize size,
            MediationAdRequest mediationAdConfiguration, Bundle customEventextrasBundle) {

        // Any mediation name other than ADMOB or DFP fails the request with code 1 before a spot
        // is created.
        if (mediationName == null || mediationName != InneractiveMediationName.ADMOB && mediationName != InneractiveMediationName.DFP) {
            Log.i(logTag, "IABannerForAdmob - you must set mediation name");
            listener.onAdFailedToLoad(1);
            return;
        }

        JSONObject jsonObject = null;
        try {
            // A null or malformed server parameter leaves jsonObject null, so the spot ID falls
            // back to the default and no server keywords are used.
            if (serverParameter != null) {
                jsonObject = new JSONObject(serverParameter);
            }
        }
        catch (Exception ignored) {
        }

        // Only use server parameter if it is available.
        String resultSpotId = null;
        String resultKeywords = null;
        if (jsonObject != null) {
            // optString yields an empty string for a missing key, and the TextUtils.isEmpty checks
            // below treat that like null.
            resultSpotId = jsonObject.optString("spotID");
            resultKeywords = jsonObject.optString("keywords");
        }

        if (TextUtils.isEmpty(resultSpotId)) {
            resultSpotId = defaultSpotId;
            if (TextUtils.isEmpty(resultSpotId)) {
                listener.onAdFailedToLoad(1);
                return;
            }
        }

        // Joins the request keywords with commas, and server keywords are appended later. For
        // example, {"a","b"} plus server "c" gives "a,b,c", with the first part in the set's
        // iteration order.
        StringBuilder builder = new StringBuilder();
        if (mediationAdConfiguration != null) {
            Set<String> keywordsSet = mediationAdConfiguration.getKeywords();
            if (keywordsSet != null) {
                for (String keyword : keywordsSet) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(keyword);
                }
            }
        }

        String zipCode = null;
        if (customEventextrasBundle != null) {
            zipCode = customEventextrasBundle.getString("zipCode");
        }

        // The earlier spot is destroyed before the field is overwritten, so each adapter holds at
        // most one live spot.
        if (adSpot != null) {
            adSpot.destroy();
        }

        // Create a new spot
        adSpot = InneractiveAdSpotManager.get().createSpot();
        adSpot.setMediationName(mediationName);

        // Add an InneractiveAdViewUnitController - this is how the spot is desired to be consumed.
        InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
        adSpot.addUnitController(controller);

        //  Request an ad from the spot
        InneractiveAdRequest request = new InneractiveAdRequest(resultSpotId);

        InneractiveUserConfig userConfig = new InneractiveUserConfig().setZipCode(zipCode);

        request.setUserParams(userConfig);

        if (!TextUtils.isEmpty(resultKeywords)) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(resultKeywords);
        }
        // setKeywords is skipped when neither source supplied a keyword.
        if (builder.length() > 0) {
            request.setKeywords(builder.toString());
        }

        adSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            //Called after a successful ad request
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                // A late callback from a spot that a newer request or onDestroy replaced no longer
                // equals adSpot, so it is dropped without touching the listener.
                if (inneractiveAdSpot != adSpot) {
                    Log.d(logTag, "Wrong Banner Spot: Received - " + inneractiveAdSpot + ", Actual - " + adSpot);
                    return;
                }

                //Create an InneractiveAdViewEventsListener and attach to the controller
                eventsListener = new InneractiveAdViewEventsListener() {
                    @Override
                    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                        Log.d(logTag, "IABannerForAdmob - onAdImpression");
                    }

                    @Override
                    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                        // A single click is reported to mediation as both a click and an open.
                        listener.onAdClicked();
                        listener.onAdOpened();
                    }

                    @Override
                    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                        Log.d(logTag, "IABannerForAdmob - inneractiveAdWillOpenExternalApp");
                        listener.onAdLeftApplication();

                        //Banner specific trackers
                        browserOpened = true;
                    }

                    @Override
                    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                        Log.d(logTag, "IABannerForAdmob - inneractiveInternalBrowserDismissed");
                        listener.onAdClosed();

                        //Banner specific trackers
                        browserOpened = false;
                    }

                    @Override
                    public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                        Log.d(logTag, "IABannerForAdmob - onAdExpanded");
                    }

                    @Override
                    public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                        Log.d(logTag, "IABannerForAdmob - onAdCollapsed");
                    }

                    @Override
                    public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                        Log.d(logTag, "IABannerForAdmob - onAdResized");
                    }

                    @Override
                    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                        Log.d(logTag, "IABannerForAdmob - onAdEnteredErrorState - " + adDisplayError.getMessage());
                    }
                };

                // The cast matches the InneractiveAdViewUnitController added in requestBannerAd,
                // which is the only controller added to this spot.
                InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) adSpot.getSelectedUnitController();

                controller.setEventsListener(eventsListener);

                //Create a custom View area for the banner
                RelativeLayout banner = new RelativeLayout(context);

                //Bind the view
                controller.bindView(banner);

                //Pass the banner object to mediation through a listener
                listener.onAdLoaded(banner);
            }

            //Called after a failed ad request
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                Log.d(logTag, "Failed loading Banner! with error: " + inneractiveErrorCode);
                // Connection errors and timeouts map to 2, no fill maps to 3, and every other SDK
                // error maps to 0.
                if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR || inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                    listener.onAdFailedToLoad(2);
                } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                    listener.onAdFailedToLoad(3);
                } else {
                    listener.onAdFailedToLoad(0);
                }
            }
        });

        //Make the request
        adSpot.requestAd(request);
    }
}
