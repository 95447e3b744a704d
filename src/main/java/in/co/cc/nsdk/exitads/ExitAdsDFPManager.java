/*
 * Shows a single full-screen exit ad built from a native custom-template ad. enable stores the ad
 * unit, template ids and options, setPackages supplies the package names to target, and init binds
 * an Activity, builds the AdLoader and starts the first request. Every request targets only those
 * listed packages that are not installed on the device. Listener callbacks share the flags
 * isLoaded, isClicked and isFailedToLoad, the retry counters and fail_request_index on the
 * singleton, and report each event to AdsFunnel through sendCallBack. showAds renders the cached
 * ad in a dialog, and dismissing that dialog triggers the next request, so calls must run enable,
 * setPackages, init, then isExitAdReady and showAds.
 */
package in.co.cc.nsdk.exitads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExitAdsDFPManager {

    /**
     * Almost every method reads and writes fields through this shared instance rather than this,
     * so all state lives on the object that getInstance returns.
     */
    private static ExitAdsDFPManager sInstance = null;

    /**
     * Used as the log prefix and as the "Ad Network" value in every funnel event.
     */
    private String TAG = "EXIT_DFP";
    /**
     * Set only when a load fails with retry at zero, and then attached to the error event as
     * Error_Msg.
     */
    private String ERROR_STR = null;
    private Activity mContext;
    /**
     * Stays -1 until setPriorities runs, and is reported with every shown ad.
     */
    private int ads_priority = -1;
    private boolean ads_enable = false;
    public  int ads_weightage_counter = 1;

    private AdLoader adLoader = null;
    private AdListener adListener;
    /**
     * Filled by the template-loaded callback in init; isAdReady also requires isLoaded, so a stale
     * ad is never counted as ready after a show or a failure.
     */
    private NativeCustomTemplateAd loaded_ad = null;
    private Dialog MyDialog;
    private boolean isLoaded = false;
    private boolean isClicked = false;
    private boolean isFailedToLoad = false;
    /**
     * Counts failures since the last load, click, close or init, and is sent as request_index with
     * Requested and Fail To Load events.
     */
    private int fail_request_index = 0;

    private String adUnitId = null;
    private String customTemplateId = null;
    private boolean exit_enable = true;
    private boolean debug = false;
    private boolean sdk_debug = false;
    /**
     * Given in seconds and multiplied by 1000 for postDelayed, so the default of 10 waits 10000 ms
     * before a retry.
     */
    private int delay_time = 10;
    private boolean spot_count_flag = false;
    private boolean cache_onfail = false;
    private String gamePackages = null;

    /**
     * retry is the number of delayed retries left, and globalRetry is the value that reInitRetry
     * restores.
     */
    public int retry = 1;
    private int globalRetry = 1;
    /**
     * sendCallBack writes only the codes for requested, loaded, closed and error into this field,
     * and cacheAds also writes loaded.
     */
    public int STATUS_INTERSTITIAL = -1; //0 requested, 1 loaded, 2 started, 3 clicked, 4 closed, 5 Error , 6 Gratify, 7 Show video, 8 show_interstitial
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    private final int ACTION_REQUESTED = 0;
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    private final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;
    private int AD_TYPE = TYPE_VIDEO;
    HashMap<String, String> param = null;

    /**
     * Log lines appear only when enable was given sdk_debug true.
     */
    private void MyLog(String message) {
        if (sdk_debug) {
            NLog.e(AppConstants.APPTAG + " :: " + TAG + " " + message);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, so this returns
     * true only when the lookup succeeds. It reads the Activity stored by init.
     */
    private  boolean appInstalledOrNot(String uri) {
        PackageManager pm = sInstance.mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Splits gamePackages on ';' and keeps each package that is not installed, cut to at most 40
     * characters. For example, "a.b;c.d" with a.b installed yields ["c.d"], and "a.b;" ends once
     * the remainder is empty.
     */
    private List<String> getAdTagToShow() {

        String appPackages = sInstance.gamePackages;
        List<String> list = new ArrayList<>();
        int i = 0;

        while(appPackages != null && !appPackages.isEmpty()) {
            if (appPackages.indexOf(';') !=-1) {
                if (!appInstalledOrNot(appPackages.substring(0, appPackages.indexOf(';')))) {
                    String pkg = appPackages.substring(0, appPackages.indexOf(';'));
                    if (pkg.length() > 40) {
                        list.add(pkg.substring(0, 40));
                    }
                    else {
                        list.add(pkg);
                    }
                    // i counts only the entries added so far, so it indexes the one just appended.
                    MyLog("appPackages == " + list.get(i) );
                    i = i + 1;
                }

                appPackages = appPackages.substring(appPackages.indexOf(';') + 1);
            }
            else {
                if (!appInstalledOrNot(appPackages)) {
                    if (appPackages.length() > 40) {
                        MyLog("appPackages = " + appPackages.substring(0,40));
                        list.add(appPackages.substring(0,40));
                    }
                    else {
                        MyLog("appPackages = " + appPackages);
                        list.add(appPackages);
                    }
                }
                // A segment with no ';' is the last one, so the loop ends after checking it.
                break;
            }
        }

        return list;
    }

    /**
     * Created on first call, and the same object is returned afterwards.
     */
    public static ExitAdsDFPManager getInstance() {
        if (null == sInstance) {
            sInstance = new ExitAdsDFPManager();
        }
        return sInstance;
    }

    private void loadDFP() {
        List<String> list = getAdTagToShow();
        // When no package is left to target, no request goes out and the flags below keep their
        // old values.
        if (list.size() <= 0) return;
        MyLog("Requesting... " + list);
        sInstance.isLoaded = false;
        sInstance.isClicked = false;
        sInstance.isFailedToLoad = false;
        // The list of uninstalled packages is sent as the custom targeting value for key
        // app_android_package.
        sInstance.adLoader.loadAd(new PublisherAdRequest.Builder().addCustomTargeting("app_android_package", list).build());
    }
    private void reInitRetry() {
        retry = globalRetry;
    }

    /**
     * Builds a fresh event map for each call. Only the interstitial type fills Ad type and Action,
     * and any other type sends just the network name. The event is logged to AdsFunnel in every
     * case.
     */
    private void sendCallBack (int ad_type, int action) {

        param = new HashMap<String,String>();
        param.clear();
        param.put("Ad Network",TAG);

        if (ad_type == TYPE_INTERSTITIAL) {
            param.put("Ad type","Interstitial");

            if (action == ACTION_LOADED ) {
                sInstance.STATUS_INTERSTITIAL = action;
                param.put("Action","Loaded");
                // A successful load restores the full retry count for the next failure sequence.
                sInstance.reInitRetry();
                MyLog( TAG + " Interstitial ACTION_LOADED");
            }
            else if (action == ACTION_STARTED ) {
                param.put("Action","Opened");
                MyLog( TAG + " Interstitial ACTION_STARTED");
            }
            else if (action == ACTION_CLICKED) {
                param.put("Action","Clicked");
                MyLog( TAG + " Interstitial ACTION_CLICKED");
            }
            else if (action == ACTION_CLOSED) {
                sInstance.STATUS_INTERSTITIAL = action;
                param.put("Action","Closed");
                MyLog( TAG + " Interstitial ACTION_CLOSED");
            }
            else if (action == ACTION_ERROR)
            {
                sInstance.STATUS_INTERSTITIAL = action;
                param.put("Action","Fail To Load");
                if (ERROR_STR != null)
                    param.put("Error_Msg",ERROR_STR);
                // request_index tells how many failed attempts came before this one.
                param.put("request_index","" + sInstance.fail_request_index);
                MyLog( TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
            }
            else if (action == ACTION_SHOW_INTERSTITIAL)
            {
                param.put("Action","ShowAd");
                MyLog( TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
            }
            else if (action == ACTION_REQUESTED) {
                sInstance.STATUS_INTERSTITIAL = action;
                param.put("Action","Requested");
                param.put("request_index","" + sInstance.fail_request_index);
                MyLog(TAG + " Interstitial ACTION_REQUESTED");
            }
        }
        AdsFunnel.getInstance().exitAdsLogEvent(param);

    }

    /**
     * Every callback works on sInstance, so the listener acts on the shared state no matter which
     * reference init was called on.
     */
    private void setAdsCallback() {

        sInstance.adListener = new AdListener() {
            @Override
            public void onAdClosed() {

                sInstance.isLoaded = false;
                sInstance.isClicked = false;
                sInstance.reInitRetry();

                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                // Reports the close first, then asks for the next ad at once.
                sInstance.cacheAds();

                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                sInstance.isLoaded = false;
                sInstance.isClicked = false;

                super.onAdFailedToLoad(errorCode);

                // Earlier failures are only logged; the error event goes out once no delayed
                // retries remain.
                if (retry == 0) {
                    ERROR_STR = "" + errorCode;
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                }

                MyLog("Error Str " + errorCode);

                // While offline it stops here without a retry or a new request, and
                // fail_request_index is not advanced.
                if(NAZARASDK.mActivity != null &&	!NetworkUtil.isConnected(NAZARASDK.mActivity)) {
                    MyLog("onAdFailedToLoad Offline");
                    return;
                }
                MyLog("onAdFailedToLoad onLine " + sInstance.cache_onfail + " failtoload " + sInstance.isFailedToLoad + " delaytime " + sInstance.delay_time + " retry " + sInstance.retry);
                sInstance.fail_request_index += 1;
                // isFailedToLoad keeps a second failure from scheduling another retry while one is
                // pending. With retry 1 and delay 10, a failure waits 10 s, reloads and drops
                // retry to 0. A second failure then sends the error event, skips this branch and
                // goes to cacheAds below.
                if (sInstance.cache_onfail && sInstance.isFailedToLoad == false && retry > 0) {
                    sInstance.isFailedToLoad = true;
                    Handler handler = new Handler(Looper.getMainLooper());
                    // retry the request after delay_time seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyLog("IS HERE to Cache Ad");
                            sInstance.isFailedToLoad = false;
                            sInstance.loadDFP();
                            // loadAd returns before the result arrives, so the count drops even
                            // though the request is still running.
                            sInstance.retry -= 1;
                        }
                    }, sInstance.delay_time*1000);
                    return;
                }
                // Without cache_onfail, or once retry is 0, a new request goes out at once and the
                // counter is reset to globalRetry.
                sInstance.cacheAds();
                sInstance.reInitRetry();

            }

            @Override
            public void onAdLeftApplication() {
                MyLog("onAdLeftApplication");
                super.onAdLeftApplication();

            }

            @Override
            public void onAdLoaded() {

                // Each successful load lowers ads_weightage_counter by one.
                sInstance.ads_weightage_counter -=1;
                sInstance.isLoaded = true;
                // A load clears the failure count, so the next request_index starts from zero.
                sInstance.fail_request_index = 0;

                sInstance.isClicked = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
                sInstance.reInitRetry();

                super.onAdLoaded();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                // Opening the ad sends the Opened event and leaves the loaded state alone.
                sInstance.isClicked = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }
        };
    }

    /* ########################### Public methods ####################################################### */
    public void cacheAds() {
        // Does nothing before enable, and does nothing before init, because adLoader is only built
        // there.
        if (!isEnabled()) {
            NLog.e("ExitAdsDFPManager not initialised");
            return;
        }

        if (sInstance.adLoader == null) return;

        // A ready ad is kept rather than replaced, and the status is simply marked as loaded.
        if (sInstance.isAdReady()) {
            sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;

            return;
        }
        sInstance.loadDFP();
        // The Requested event is sent only when retry is exactly 4 here; with any other count the
        // request goes out unreported.
        if (retry == 4)
            sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
    }

    public void disable()
    {
        // Clearing adUnitId makes isEnabled false, which turns every public method here into a no-op
        // until enable is called again.
        this.adUnitId = null;
        return;
    }

    /**
     * Only stores settings and does not touch the existing loader, so new ids take effect on the
     * next init.
     */
    public void enable(String adUnitId, String customTemplateId, boolean debug, boolean sdk_debug, boolean cache_onfail, int delay_time, boolean spot_count_flag)
    {
        this.sdk_debug = sdk_debug;
        this.adUnitId = adUnitId;
        this.customTemplateId = customTemplateId;
        this.debug = debug;
        this.cache_onfail = cache_onfail;
        this.delay_time  = delay_time;
        this.spot_count_flag = spot_count_flag;
        MyLog("key " + this.adUnitId + " key2 " + this.customTemplateId);
        return;
    }

    public int getAdsPriority(){
        return ads_priority;
    }

    public boolean init(Activity activity) {
        // enable must be called first, because init fails while adUnitId is null.
        if ((activity == null) || !isEnabled()) {
            MyLog("ExitAdsDFPManager Init failed");
            return false;
        }
        // This Activity hosts the dialog, launches store intents and serves package lookups.
        this.mContext = activity;

        sInstance.isLoaded = false;
        // The builder below reads sInstance.adListener, so the listener must exist before it runs.
        setAdsCallback();

        // The loader is rebuilt on every init, replacing the previous listener.
        sInstance.adLoader = new AdLoader.Builder(this.mContext, sInstance.adUnitId)
                .withAdListener(sInstance.adListener)
                .forCustomTemplateAd(sInstance.customTemplateId, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                        // Keeps the ad that showAds renders, and reads its Caption asset.
                        sInstance.loaded_ad = ad;
                        String sampleCustomTemplateId = sInstance.loaded_ad.getText("Caption").toString();
                    }
                }, new NativeCustomTemplateAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {
                        // Reads the clicklink and Caption assets. Both branches open the store
                        // details page for the Caption package name, and the catch repeats that
                        // launch when the name is non-empty.
                        if (ad != null) {
                            String clickLink = ad.getText("clicklink").toString();
                            String appPackageName = ad.getText("Caption").toString();
                            MyLog("onCustomClick:clicklink=" + clickLink);
                            MyLog("onCustomClick:appPackageName=" + appPackageName);
                            try {
                                if (clickLink != null && clickLink.length() > 0)
                                    sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                else
                                    sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                if (appPackageName != null && appPackageName.length() > 0)
                                    sInstance.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }
                })
                .build();
        sInstance.isClicked = false;
        // A fresh init starts the failure count from zero before the first request.
        sInstance.fail_request_index = 0;
        sInstance.cacheAds();

        // Returns true once the loader is built, whether or not a request could be sent.
        return true;
    }

    /**
     * Needs enable and init to have run, a completed load and a non-null template ad.
     */
    public boolean isAdReady() {
        if (!isEnabled()) {
            MyLog("EXIT_DFP not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("EXIT_DFP isAdReadyToShow failed");
            return false;
        }

        return sInstance.isLoaded && (sInstance.loaded_ad != null);
    }
    /**
     * Checks only that enable set an ad unit id, not that init ran.
     */
    public boolean isEnabled() {
        return (this.adUnitId != null);
    }

    public boolean isExitAdReady() {
        boolean ret = false;

        if (!isEnabled()) {
            return ret;
        }

        // When spot_count_flag is set, each call logs an opportunitycheck event before readiness
        // is known, so it counts checks, not shows.
        if (sInstance.spot_count_flag) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Ad Network", TAG);
            map.put("Action", "opportunitycheck");
            map.put("Ad type","Interstitial");
            AdsFunnel.getInstance().exitAdsLogEvent(map);
        }
        ret = getInstance().isAdReady();
        return ret;
    }
    /**
     * When the manager is enabled this has no effect; when it is disabled it only logs.
     */
    public void onPause() {
        if (!isEnabled()) {
            MyLog("ExitAdsDFPManager not initialised");
            return;
        }
    }
    /**
     * When the manager is enabled this has no effect; when it is disabled it only logs.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("ExitAdsDFPManager not initialised");
            return;
        }
    }
    /**
     * packages is a ';'-separated list, and retry_counter sets both the current and the restored
     * retry count.
     */
    public void setPackages(String packages, int retry_counter) {
        gamePackages = packages;
        retry = retry_counter;
        globalRetry = retry_counter;
    }
    /**
     * ads_priority is reported by showAds, and ads_enable is only stored.
     */
    public void setPriorities(int pri, boolean ads_able) {
        ads_priority = pri;
        ads_enable = ads_able;
        return;
    }

    /**
     * Returns true as soon as rendering is posted to the UI thread, even if the dialog later stays
     * hidden. loaded_ad must be set, so call this only after isExitAdReady returns true.
     */
    public boolean showAds() {
        if (!isEnabled()) {
            MyLog("EXIT_DFP not initialised");
            return false;
        }

        if (mContext == null) {
            return false;
        }

        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLog("EXIT_DFP Rendering");

                sInstance.MyDialog = new Dialog(sInstance.mContext);
                sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sInstance.MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The layout and the view ids mainImage and button_close are looked up by name, so
                // the app's resources must define them.
                sInstance.MyDialog.setContentView(NSDKGeneralUtil.getResId(sInstance.mContext, "dfp_custom_template_ad", "layout"));
                sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                // This second background replaces the black one just set.
                sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int width = sInstance.mContext.getResources().getDisplayMetrics().widthPixels;
                int height = sInstance.mContext.getResources().getDisplayMetrics().heightPixels;
                // Sizes the dialog to the full display in pixels.
                sInstance.MyDialog.getWindow().setLayout(width,height);

                final ImageView mainImage = (ImageView) sInstance.MyDialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mContext, "mainImage", "id"));
                Drawable mainImg = sInstance.loaded_ad.getImage("MainImage").getDrawable();

                mainImage.setImageDrawable(mainImg); // set the MainImage ImageView with the Drawable

                NLog.e(getClass().getSimpleName() + " :: " + sInstance.loaded_ad.getAvailableAssetNames().toString());
                // The impression is recorded while rendering, before the finishing check decides
                // whether to show.
                sInstance.loaded_ad.recordImpression();

                sInstance.isClicked = false;
                mainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the click on the MainImage asset to the ad SDK, then marks the ad
                        // as used so it is not shown again.
                        sInstance.loaded_ad.performClick("MainImage");
                        sInstance.fail_request_index = 0;
                        sInstance.isLoaded = false;
                        sInstance.isClicked = true;

                        // Cancelling dismisses the dialog, so the dismiss listener also runs. It
                        // requests a new ad and sends Closed in addition to the Clicked event
                        // below.
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
                    }
                });

                ImageView closeImage = (ImageView) sInstance.MyDialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mContext, "button_close", "id"));
                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyLog("Closed Button");
                        sInstance.fail_request_index = 0;
                        // The close button only dismisses, and the dismiss listener does the
                        // reset, the new request and the Closed event.
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        sInstance.isClicked = false;
                    }
                });

                // Touches outside the dialog do not close it.
                sInstance.MyDialog.setCanceledOnTouchOutside (false);

                // Every way of closing the dialog ends here, which is where the next ad is
                // requested and retries are restored.
                sInstance.MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sInstance.fail_request_index = 0;
                        MyLog("onDismiss CanceledOnTouchOutside");
                        sInstance.isLoaded = false;
                        sInstance.isClicked = false;
                        sInstance.cacheAds();
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        sInstance.reInitRetry();
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                    }
                });
                // A finishing Activity cannot show a dialog, so the show, the priority report and
                // the ShowAd event happen only while it is alive.
                if (!sInstance.mContext.isFinishing()) {
                    sInstance.MyDialog.show();
                    AdsFunnel.getInstance().adShownOnPriority("dfp_cp","" + sInstance.getAdsPriority(), TYPE_INTERSTITIAL);
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                }
            }
        });

        return true;
    }

    public void DFPLogEvent(String key, String name, String value ) {
    }
}
