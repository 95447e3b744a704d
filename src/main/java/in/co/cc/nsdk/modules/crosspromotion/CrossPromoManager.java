/*
 * Fetches cross-promotion campaigns for a game key over Volley, parses them into campaign, spot
 * and image models held in static lists and saved as Gson JSON in the default shared preferences,
 * and opens the pager or video activity that shows them. The expected order is getInstance, then
 * enable to set the key that isEnabled checks, then init with an Activity. init stores the
 * application context, builds the request queue and image loader, and starts the fetch. The
 * readiness checks read the static lists that the fetch fills, so they stay false until the
 * response has been parsed. Many members read sInstance rather than this, so only the instance
 * returned by getInstance should be used.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nordedex.rewardsmodule.CampaignAvailabilityObserver;

import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossPromoManager implements CrossPromoViewPagerImageActivity.CrossPromotionEventsObserver, CrossPromoResponseObserver {
    /**
     * Static, so parsed campaigns are shared by every instance; the fetch replaces it and toShowCP
     * reads it.
     */
    private static ArrayList<CrossPromoMainModel> crossPromoMainList;
    private static ArrayList<CrossPromoImagesModel> imagesItemsList;
    /**
     * Set only by getInstance; the fetch callbacks, getRequestQueue and showCP read their context,
     * flags and keys through it.
     */
    private static CrossPromoManager sInstance;
    private Activity mActivity;
    private Context mContext;
    private ImageLoader mCrossPromoImageLoader;
    private RequestQueue mCrossPromoRequestQueue;
    private String TAG = "CrossPromo";
    /**
     * Its being non-null is the whole enablement test in isEnabled; enable sets it and it is sent
     * as gameId in showCP.
     */
    public String key = null;
    private String key2 = null;
    private String ad_type = null;
    private boolean sdk_debug = false;
    private boolean debug = false;
    private boolean auto_scroll = false;
    public int auto_scroll_delay = 5;
    public int auto_scroll_period = 5;
    private boolean isLoaded = false;
    private String strInternetConnectionErrorMsg = "Network Connectivity problem. Check your internet connection and try again.";

    /**
     * Raw body of the latest response from either fetch overload, kept even when parsing fails.
     */
    private static String mCrossPromoResponse;
    /**
     * Written only by the listener-based fetch overload and read by isCrossPromoAvailable.
     */
    private static boolean isCrossPromoAvailable;

    /**
     * Writes to NLog only when enable turned sdk_debug on.
     */
    private void MyLog(String string) {
        if (sdk_debug) {
            NLog.e(AppConstants.APPTAG + " :: " + TAG + " : " + string);
        }
    }

    /**
     * Requests the campaign list for key and rebuilds the static lists from the JSON in the
     * success callback, which Volley delivers on the main thread.
     */
    private void fetchCrossPromoData(String key, final String key2) {
        String url = "https://rewards.example/api/v1/playon/crosscampaign/getcrosscampaign/" + key;
        if (sInstance.sdk_debug) NLog.v(TAG + " :: " + url);
        // The list is replaced before the request is sent, so until a response is parsed toShowCP
        // and isCPReady see an empty list and return false.
        crossPromoMainList = new ArrayList<CrossPromoMainModel>();

        StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (sInstance.sdk_debug) NLog.e(TAG + "_CROSS_PROMO_DATA :: " + response);

                        try {
                            // Stored before parsing so getCrossPromotionResponse returns the body
                            // even when Success is not true or a key is missing.
                            mCrossPromoResponse = response;
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("Success");
                            // Any value other than "true" (in any case) leaves crossPromoMainList
                            // empty and leaves imagesItemsList and the saved preferences as they
                            // were.
                            if (success.equalsIgnoreCase("true")) {
                                JSONArray displayArray = jsonObject.getJSONArray("Data");
                                imagesItemsList = new ArrayList<CrossPromoImagesModel>();
                                for (int r = 0; r < displayArray.length(); r++) {
                                    JSONObject rObject = displayArray.getJSONObject(r);

                                    // getString throws on a missing key; the catch below then ends
                                    // the loop, so campaigns added so far stay in
                                    // crossPromoMainList but nothing is written to preferences.
                                    String campaignname = rObject.getString("campaignname");
                                    String description = rObject.getString("description");
                                    String status = rObject.getString("status");
                                    String layout = rObject.getString("layout");
                                    String frequency = rObject.getString("frequency");
                                    String format = rObject.getString("format");
                                    String autoShuffle = rObject.getString("autoshuffle");

                                    CrossPromoMainModel crossPromoMainModel = new CrossPromoMainModel();
                                    crossPromoMainModel.setCampaignName(campaignname);
                                    crossPromoMainModel.setCampaignDesription(description);
                                    crossPromoMainModel.setCampaignStatus(status);
                                    crossPromoMainModel.setCampaignLayout(layout);
                                    crossPromoMainModel.setCampaignFrequency(frequency);
                                    crossPromoMainModel.setCampaignFormat(format);
                                    crossPromoMainModel.setAutoShuffle(autoShuffle);

                                    ArrayList<CrossPromoSpotModel> spotItems = new ArrayList<CrossPromoSpotModel>();
                                    JSONArray spot = rObject.getJSONArray("spot");
                                    for (int s = 0; s < spot.length(); s++) {
                                        JSONObject sObject = spot.getJSONObject(s);
                                        String spotid = sObject.getString("spotid");
                                        String spotname = sObject.getString("spotname");
                                        String game_spot_name = sObject.getString("game_spot_name");

                                        CrossPromoSpotModel crossPromoSpotModel = new CrossPromoSpotModel();
                                        crossPromoSpotModel.setSpotId(spotid);
                                        crossPromoSpotModel.setSpotName(spotname);
                                        crossPromoSpotModel.setGameSpotName(game_spot_name);
                                        spotItems.add(crossPromoSpotModel);
                                    }

                                    // Each campaign keeps its own images; imagesItemsList gathers
                                    // every campaign's, and that is what gets saved under the
                                    // YOUTUBE key.
                                    ArrayList<CrossPromoImagesModel> campaignImages = new ArrayList<CrossPromoImagesModel>();
                                    JSONArray images = rObject.getJSONArray("images");
                                    for (int s = 0; s < images.length(); s++) {
                                        JSONObject iObject = images.getJSONObject(s);
                                        String addid = iObject.getString("addid");
                                        String addname = iObject.getString("addname");
                                        String packagename = iObject.getString("packagename");
                                        String filepath = iObject.getString("filepath");
                                        String addurl = iObject.getString("addurl");
                                        String videourl = iObject.getString("videourl");
                                        String priority = iObject.getString("priority");
                                        String iStatus = iObject.getString("status");

                                        CrossPromoImagesModel crossPromoImagesModel = new CrossPromoImagesModel();
                                        crossPromoImagesModel.setAdId(addid);
                                        crossPromoImagesModel.setAdName(addname);
                                        crossPromoImagesModel.setPackageName(packagename);
                                        crossPromoImagesModel.setAdImagePath(filepath);
                                        crossPromoImagesModel.setAdUrl(addurl);
                                        crossPromoImagesModel.setAdVideoUrl(videourl);
                                        crossPromoImagesModel.setPriority(priority);
                                        crossPromoImagesModel.setAdStatus(iStatus);
                                        // Only images whose status is "Active", in any case, are
                                        // kept; statuses Active, Paused and ACTIVE keep 2 of 3.
                                        // Every image is still fully parsed first, so a missing
                                        // key in an inactive one also aborts parsing.
                                        if(iStatus.equalsIgnoreCase("Active")){
                                            campaignImages.add(crossPromoImagesModel);
                                        }
                                    }

                                    crossPromoMainModel.setSpotItems(spotItems);
                                    crossPromoMainModel.setImagesItems(campaignImages);
                                    imagesItemsList.addAll(campaignImages);
                                    crossPromoMainList.add(crossPromoMainModel);
                                }
                                // Reached only when every campaign parsed; apply writes the
                                // preferences asynchronously, and these two keys are overwritten
                                // on each successful fetch.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext).edit();
                                Gson gson = new Gson();
                                String campaignsJson = gson.toJson(crossPromoMainList);
                                String imagesJson = gson.toJson(imagesItemsList);
                                editor.putString("CROSS_PROMO_MAIN_LIST", campaignsJson);
                                editor.putString("CROSS_PROMO_YOUTUBE_MAIN_LIST", imagesJson);
                                editor.apply();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (sInstance.sdk_debug)
                    NLog.e(TAG + " :: Error: " + "populateAllGameData" + ":: " + error.getMessage());

                // Volley's NoConnectionError is a subclass of NetworkError, so it is tested first
                // to get the timeout message. Every branch only logs, and only with sdk_debug;
                // after a failure crossPromoMainList stays empty.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    if (sInstance.sdk_debug)
                        NLog.e(TAG + " :: Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    if (sInstance.sdk_debug)
                        NLog.e(TAG + " :: AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    if (sInstance.sdk_debug)
                        NLog.e(TAG + " :: ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    if (sInstance.sdk_debug)
                        MyLog(strInternetConnectionErrorMsg);
                } else if (error instanceof ParseError) {
                    if (sInstance.sdk_debug)
                        NLog.e(TAG + " :: ParseError. Try again");
                }
            }
        });

        // Each attempt times out after 30 seconds and up to 3 retries follow; with multiplier 1.0
        // Volley adds the current timeout to itself on each retry, giving timeouts of 30, 60, 120
        // and 240 seconds.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        // Adding request to request queue
        addToRequestQueue(jsonReq, "json_obj_req_get_cross_promo_resources");
    }

    /**
     * Creates the shared instance on the first call; enable and init must then be called on this
     * same instance.
     */
    public static CrossPromoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CrossPromoManager();
        }
        return sInstance;
    }

    /**
     * Tags the request so cancelPendingRequests can cancel it by that tag; a null or empty tag
     * falls back to TAG. If getRequestQueue returns null, the add throws and the exception is only
     * printed, so the request is never sent.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        try {
            getRequestQueue().add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before a queue exists; the fetch requests are cancelled by passing the tag
     * string they were queued with.
     */
    public void cancelPendingRequests(Object tag) {
        if (mCrossPromoRequestQueue != null) {
            mCrossPromoRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Only stores settings; nothing is fetched until init. A null key1 keeps isEnabled false, so
     * init, both showCP overloads and the readiness checks then return early.
     */
    public void enable(String key1, String key2, String key3, boolean debug1, boolean sdk_debug1, boolean auto_scroll1, int auto_scroll_delay, int auto_scroll_period) {
        key = key1; // Key
        this.key2 = key2; //AdSpotId
        ad_type = key3; // Value
        sdk_debug = sdk_debug1;
        debug = debug1;
        auto_scroll = auto_scroll1;
        this.auto_scroll_delay = auto_scroll_delay;
        this.auto_scroll_period = auto_scroll_period;
    }

    /**
     * Never returns null: an empty string stands for no response received yet.
     */
    public String getCrossPromotionResponse() {
        if (mCrossPromoResponse != null)
            return mCrossPromoResponse;
        else
            return "";
    }

    /**
     * Makes sure the queue exists first because the loader is bound to it; after init this returns
     * the loader init built instead of creating one with CrossPromoLruBitmapCache.
     */
    public ImageLoader getImageLoader() {
        try {
            getRequestQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCrossPromoImageLoader == null) {
            mCrossPromoImageLoader = new ImageLoader(this.mCrossPromoRequestQueue, new CrossPromoLruBitmapCache());
        }
        return this.mCrossPromoImageLoader;
    }

    /**
     * Lazily builds and starts a queue with a disk cache in the context's cache directory and
     * HttpURLConnection networking. It reads sInstance.mContext, so before init sets the context
     * the call throws, the exception is caught and null is returned.
     */
    public RequestQueue getRequestQueue() {
        try {
            if (mCrossPromoRequestQueue == null) {
                // Instantiate the cache
                DiskBasedCache cache = new DiskBasedCache(sInstance.mContext.getCacheDir(), 10 * 1024 * 1024); // 10MB cap
                // Set up the network to use HttpURLConnection as the HTTP client.
                BasicNetwork network = new BasicNetwork((HttpStack) new HurlStack());
                // Instantiate the RequestQueue with the cache and network.
                mCrossPromoRequestQueue = new RequestQueue(cache, network);
                // Start the queue
                mCrossPromoRequestQueue.start();
            }
            return this.mCrossPromoRequestQueue;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false without changing state when activity is null or enable has not set a key;
     * otherwise it returns true even when the fetch is skipped for lack of a connection.
     */
    public boolean init(Activity activity) {
        if (activity == null || !isEnabled()) {
            MyLog("CrossPromo Init failed");
            return false;
        }
        mActivity = activity;
        // The application context, not the Activity, backs the queue, disk cache and preferences;
        // the Activity is kept only for the startActivity calls in both showCP overloads.
        mContext = activity.getApplication();
        sInstance.isLoaded = false;

        // Replaces any queue that getRequestQueue built earlier with a new Volley default queue,
        // and the image loader below is rebuilt on it, so calling init again swaps both.
        mCrossPromoRequestQueue = Volley.newRequestQueue(sInstance.mContext);
        mCrossPromoImageLoader = new ImageLoader(mCrossPromoRequestQueue,
                new ImageLoader.ImageCache() {

                    // LruCache's default sizeOf counts each entry as 1, so this holds at most 50
                    // bitmaps and evicts the least recently used.
                    private final LruCache<String, Bitmap>
                            mCache = new LruCache<String, Bitmap>(50);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return mCache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        mCache.put(url, bitmap);
                    }
                });
        // With no connection, crossPromoMainList stays as it was (null before any fetch), so
        // toShowCP keeps returning false.
        if (CrossPromoUtils.isConnectingToInternet(sInstance.mContext)) {
            fetchCrossPromoData(sInstance.key, sInstance.key2);
        } else {
            MyLog(strInternetConnectionErrorMsg);
        }
        return true;
    }

    /**
     * Same as the tagged overload but always tags with TAG.
     */
    public <T> void addToRequestQueue(Request<T> jsonRequest) {
        jsonRequest.setTag(this.TAG);
        try {
            getRequestQueue().add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the same result as toShowCP, which repeats the isEnabled check.
     */
    public boolean isCPReady() {
        if (!isEnabled())
            return false;
        return toShowCP();
    }

    @Override
    public void onListenEvents(String eventName, HashMap<String, String> eventMap) {
        NLog.e(TAG + " :: Event :: " + eventName);
    }

    /**
     * For each campaign that has a spot whose game spot name matches gameSpotName, ignoring case,
     * this logs the image paths it would show. It changes no state and shows nothing; images whose
     * package CrossPromoUtils.isAppInstalled reports as installed are not logged as candidates.
     */
    @Override
    public void onResponseReceived(ArrayList<CrossPromoMainModel> arrayList, String gameSpotName) {
        for(int a = 0; a < arrayList.size(); a++){
            ArrayList<CrossPromoSpotModel> crossPromoSpotModelArrayList = arrayList.get(a).getSpotItems();
            for(int b = 0; b < crossPromoSpotModelArrayList.size(); b++){
                if(crossPromoSpotModelArrayList.get(b).getGameSpotName().equalsIgnoreCase(gameSpotName)){
                    ArrayList<CrossPromoImagesModel> imagesItems = arrayList.get(a).getImagesItems();
                    final String cpFormat = arrayList.get(a).getCampaignFormat();
                    String autoShuffle = arrayList.get(a).getAutoShuffle();
                    for(int c = 0; c < imagesItems.size(); c++){
                        // With autoshuffle "Yes", every image whose package is not installed is
                        // considered, in list order, without a break.
                        if(autoShuffle.equalsIgnoreCase("Yes")) {
                            final boolean gameAppistalled = CrossPromoUtils.isAppInstalled(sInstance.mContext,
                                    imagesItems.get(c).getPackageName());
                            if (!gameAppistalled) {
                                String imageUrl = imagesItems.get(c).getAdImagePath();
                                if(cpFormat.equalsIgnoreCase("Image")) {
                                    if (sInstance.sdk_debug)
                                        NLog.e(TAG + " :: 00000000000 imageUrl :: " + imageUrl);
                                }
                            } else {
                                if (sInstance.sdk_debug)
                                    NLog.e(TAG + " :: ********************* GAME ALREADY INSTALLED 1111 *****************************");
                            }
                        } else {
                            // Without shuffle, an image counts only when its priority string
                            // equals its 1-based position: the image at index 0 needs priority
                            // "1", and an image at index 1 with priority "1" is skipped.
                            if (imagesItems.get(c).getPriority().equalsIgnoreCase("" + (c + 1))) {
                                final boolean gameAppistalled = CrossPromoUtils.isAppInstalled(sInstance.mContext,
                                        imagesItems.get(c).getPackageName());
                                if (!gameAppistalled) {
                                    String imageUrl = imagesItems.get(c).getAdImagePath();
                                    if(cpFormat.equalsIgnoreCase("Image")) {
                                        if (sInstance.sdk_debug)
                                            NLog.e(TAG + " :: imageUrl :: " + imageUrl);
                                        // Leaves the image loop for this campaign after the first
                                        // uninstalled Image-format match, so the log below does
                                        // not run for it; the spot loop continues.
                                        break;
                                    }
                                }
                                // Runs whenever the break above did not: when the game is
                                // installed, and also when it is not installed but the format is
                                // not Image.
                                if (sInstance.sdk_debug)
                                    NLog.e(TAG + " :: ********************* GAME ALREADY INSTALLED 222 *****************************");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs init to have run, because it builds the intent from the stored context and starts it
     * from the stored Activity. The funnel event is sent before the activity starts.
     */
    public void showCP() {
        if (!isEnabled())
            return;
        HashMap<String, String> gameCrossPromoData = new HashMap<String, String>();
        gameCrossPromoData.put("Action", "Open");
        gameCrossPromoData.put("gameId", sInstance.key);
        gameCrossPromoData.put("AdSpotId", sInstance.key2);
        gameCrossPromoData.put("Value", sInstance.ad_type);
        AdsFunnel.getInstance().crossPromoEvent(gameCrossPromoData);

        // Hands this manager, which implements the activity's events observer, and the debug flag
        // to the activity before it is launched.
        CrossPromoViewPagerImageActivity.init(this, sdk_debug);

        Intent intent = new Intent(sInstance.mContext, CrossPromoViewPagerImageActivity.class);
        intent.putExtra("Value", sInstance.ad_type);
        intent.putExtra("AdSpotId", sInstance.key2);
        sInstance.mActivity.startActivity(intent);
    }

    /**
     * Only the first campaign is checked, and the result is true when it holds at least one Active
     * image. Campaigns with 0 and then 3 Active images give false, because the second is never
     * looked at.
     */
    public boolean toShowCP() {
        if (!isEnabled())
            return false;

        if (crossPromoMainList == null) {
            MyLog("crossPromoMainList is null 222222");
            return false;
        }
        if (crossPromoMainList.size() > 0) {
            if (crossPromoMainList.get(0).getImagesItems().size() > 0)
                return true;
            else {
                MyLog("No more CrossPromo Images to show 11111");
                return false;
            }
        } else {
            MyLog("No more CrossPromo Images to show 00000");
            return false;
        }
    }

    /**
     * Stays false until the listener-based fetch reports at least one campaign; the other fetch
     * never changes it.
     */
    public boolean isCrossPromoAvailable() {
        if (!isEnabled())
            return false;

        return isCrossPromoAvailable;
    }

    /**
     * Checks availability without building any models: it stores the raw body and tells the
     * listener whether Data holds any campaign, passing the body when it does and null otherwise.
     * crossPromoMainList is not touched.
     */
    private void fetchCrossPromoData(String key, final CampaignAvailabilityObserver listener) {
        String url = "https://rewards.example/api/v1/playon/crosscampaign/getcrosscampaign/" + key;
        if (sInstance.sdk_debug) NLog.v(TAG + " :: " + url);

        StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (sInstance.sdk_debug) NLog.e(TAG + "_CROSS_PROMO_DATA :: " + response);

                        try {
                            mCrossPromoResponse = response;
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("Success");
                            if (success.equalsIgnoreCase("true")) {
                                JSONArray displayArray = jsonObject.getJSONArray("Data");
                                // An empty Data array counts as unavailable even when Success is
                                // "true".
                                if (displayArray.length() > 0) {
                                    isCrossPromoAvailable = true;
                                    listener.onCampaignAvailable(true, response);
                                } else {
                                    isCrossPromoAvailable = false;
                                    listener.onCampaignAvailable(false, null);
                                }
                            } else {
                                isCrossPromoAvailable = false;
                                listener.onCampaignAvailable(false, null);
                            }
                        } catch (Exception e) {
                            // A malformed body or a missing key counts as unavailable, so the
                            // listener still gets an answer.
                            isCrossPromoAvailable = false;
                            listener.onCampaignAvailable(false, null);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (sInstance.sdk_debug)
                    NLog.e(TAG + " :: Error: " + "populateAllGameData" + ":: " + error.getMessage());

                // These branches only log; on a network error the listener is not called and
                // isCrossPromoAvailable keeps its previous value.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    if (sInstance.sdk_debug)
                        NLog.e(TAG + " :: Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    if (sInstance.sdk_debug)
                        NLog.e(TAG + " :: AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    if (sInstance.sdk_debug)
                        NLog.e(TAG + " :: ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    if (sInstance.sdk_debug)
                        MyLog(strInternetConnectionErrorMsg);
                } else if (error instanceof ParseError) {
                    if (sInstance.sdk_debug)
                        NLog.e(TAG + " :: ParseError. Try again");
                }
            }
        });

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        // Adding request to request queue
        addToRequestQueue(jsonReq, "json_obj_req_get_cross_promo_resources");
    }

    /**
     * Opens the video activity with ad_type as the YoutubeKey and s as the AdId; unlike showCP()
     * it sends no funnel event. It needs init for the stored Activity and context.
     */
    public void showCP(String s) {
        if (!isEnabled())
            return;
        CrossPromoYoutubeActivity.init(this, sdk_debug);
        Intent intent = new Intent(sInstance.mContext, CrossPromoYoutubeActivity.class);
        intent.putExtra("YoutubeKey", sInstance.ad_type);
        intent.putExtra("AdId", s);
        sInstance.mActivity.startActivity(intent);
    }

    /**
     * Only the key decides enablement; key2 and ad_type may still be null.
     */
    public boolean isEnabled() {
        return key != null;
    }
}
