/*
 * Loads a custom native template ad through an AdLoader, targeted at the listed game packages that
 * are not installed on the device, and shows it as a full-screen dialog interstitial.
 * requestInterstitialAd parses the JSON server parameters and builds the loader with an AdListener
 * and template callbacks; requestAd then filters the packages and starts the load. The loaded
 * template is kept in customTemplateAd, and showInterstitial renders it on the UI thread, where
 * clicks open a link or a store page. Each step is passed to the mediation listener and logged by
 * trackFunnelEvent, which shares timing fields and static counters in AdMobMediation across calls.
 */
package com.google.ads.mediation.dfp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.NSDKAdMob.AdMobMediation;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;
import com.nordedex.admobnsdk.utils.NSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DfpCustomInterstitial implements CustomEventInterstitial {
    /**
     * A context object to get ad requests and to display interstitial ad.
     */
    private Context context;

    /**
     * Same object as context, cast in requestInterstitialAd; it hosts the dialog and supplies the
     * UI thread and the resources.
     */
    private Activity activity;

    /**
     * Loader for the DoubleClick for Publishers custom template ad.
     */
    private AdLoader interstitialAd = null;

    /**
     * Listener for getting callback from the interstitial ad.
     */
    private AdListener adListener;

    /**
     * The listener used for load and show callbacks.
     */
    private CustomEventInterstitialListener mediationListener;

    /**
     * Set when the template loads and read by showTemplateAd, so showing relies on a load having
     * completed.
     */
    private NativeCustomTemplateAd customTemplateAd = null;

    /**
     * Semicolon-separated package list taken from the server parameters and split by
     * getAppPackages.
     */
    private String gamePackages = null;

    /**
     * Milliseconds from the last "requested" event to the current event, kept between calls.
     */
    long actionDuration = 0;

    /**
     * Time of the last "requested" event; every later event's action_time is measured from it.
     */
    long requestStartTime = 0;
    private String actionTime = null;

    /**
     * Seconds the dialog was visible, set only for "closed" and reset to 0 after every event, so
     * other events log 0.
     */
    long adDisplayTime= 0;
    /**
     * Set when the dialog is shown, or on a "show_interstitial" event; "closed" measures ad_time
     * from it.
     */
    long showStartTime=0;


    /**
     * Reused for every event: trackFunnelEvent clears it first, so entries never carry over
     * between events.
     */
    HashMap<String, String> funnelParams = new HashMap<>();

    /**
     * A lookup failure means the package is missing, so this returns false and the package stays
     * eligible for targeting.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks if the server parameters provided are valid or not.
     *
     * @param serverParameter The server parameters provided for this custom event. Used to
     *                      determine which ad to request.
     */
    private boolean hasRequiredParams(String serverParameter) {
        // Checks only that the three key names appear somewhere in the raw string; the JSON itself
        // is parsed later in requestInterstitialAd.
        return serverParameter.contains("applicationID") &&
                serverParameter.contains("adUnitID") && serverParameter.contains("gamePackages");
    }


    /**
     * Splits gamePackages on ';' and keeps only packages that are not installed, each cut to its
     * first 40 characters. For example, "a.b;c.d" with a.b installed gives [c.d]. The counter i
     * only indexes added entries for logging.
     */
    private List<String> getAppPackages() {

        List<String> appPackages = new ArrayList<>();
        int i = 0;
        String package_list = gamePackages;
        String app_package;

        while (package_list != null
                && !package_list.isEmpty()) {
            if (package_list.indexOf(';') != -1) {
               if (!isPackageInstalled(package_list.substring(0, package_list.
                       indexOf(';')))) {
                   app_package = package_list.substring(0, package_list.
                           indexOf(';'));
                   if (app_package.length() > 40) {
                       appPackages.add(app_package.substring(0, 40));
                   } else {
                       appPackages.add(app_package);
                   }
                   NSDKUtils.log("e", "DfpCustomInterstitial :: appPackages == " + appPackages.get(i));
                   i++;
               }
               // Drops the current entry and its ';'. A trailing ';' leaves an empty string, which
               // ends the loop.
               package_list = package_list.substring(package_list.
                        indexOf(';') + 1);
            }else {
                // No ';' is left, so this is the last entry; the break ends the loop after it is
                // checked.
                if (!isPackageInstalled(package_list)) {
                    if (package_list.length() > 40) {
                        NSDKUtils.log("e", "DfpCustomInterstitial :: appPackages = " + package_list.substring(0, 40));
                        appPackages.add(package_list.substring(0, 40));
                    } else {
                        NSDKUtils.log("e", "DfpCustomInterstitial :: appPackages = " + package_list);
                        appPackages.add(package_list);
                    }
                }
                break;
            }
        }

        return appPackages;
    }

    /**
     * When every listed package is installed, or the list is empty, nothing is loaded and
     * mediationListener receives a load failure.
     */
    private void requestAd() {
        List<String> appPackages = getAppPackages();

        // An empty result means every listed package is installed or no packages were given, so no
        // request is made.
        if (appPackages.size() <= 0) {
            NSDKUtils.log("e", "DfpCustomInterstitial :: ERROR :: No packages found");
            if (mediationListener != null) {
                mediationListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
            return;
        }

        NSDKUtils.log("e", "DfpCustomInterstitial :: Requesting... " + appPackages);

        trackFunnelEvent("requested",null);
        // The not-installed packages go out as a single list-valued custom targeting key, letting
        // the server pick an ad for one of them.
        interstitialAd.loadAd(new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder()
          .addCustomTargeting("app_android_package", appPackages).build());
    }

    /**
     * Builds one funnel event in the shared map and sends it on a background thread. actionValue
     * selects the timing, for example: "requested" logs whole seconds since mediation init, so
     * 7400 ms gives "7", and other actions log seconds since the last request.
     */
    private void trackFunnelEvent(String actionValue,String err_msg) {


        if(funnelParams.size() > 0){
            funnelParams.clear();
        }

        funnelParams.put("ad_network","dfp_cp");
        funnelParams.put("ad_type","interstitial");
        funnelParams.put("action",actionValue);

        actionTime = null;

        // The comparison ignores case, so callers can pass "Requested" or "requested".
        if(actionValue.equalsIgnoreCase("requested")){
            requestStartTime = System.currentTimeMillis();
            actionTime = ""+((requestStartTime-AdMobMediation.admob_init_time)/1000);// diff in sec
        }else{
            actionDuration = System.currentTimeMillis()-requestStartTime;
            actionTime = ""+(actionDuration/1000);// diff in sec
        }
        if(actionTime!=null && !actionTime.isEmpty()){
            funnelParams.put("action_time",actionTime);
        }


        if(actionValue.equalsIgnoreCase("show_interstitial")){
            showStartTime = System.currentTimeMillis();
        }

        if(actionValue.equalsIgnoreCase("closed")){
            // Integer seconds between showing and close; for example, 12900 ms gives 12.
            adDisplayTime = (System.currentTimeMillis()-showStartTime)/1000; // in sec
            funnelParams.put("ad_time",adDisplayTime+"");
        }

        if(err_msg!=null && !err_msg.isEmpty()){
            funnelParams.put("error_msg",err_msg);
        }
        funnelParams.put("admob_priority",AdMobMediation.admob_calling_priority_interstitial+"");

        // Events up to loading use the current spot index. Later events use the index minus one,
        // plus the spot name, which matches the index having been advanced between load and show.
        if(actionValue.equalsIgnoreCase("initialize") || actionValue.equalsIgnoreCase("fail to initialize") || actionValue.equalsIgnoreCase("requested")
                || actionValue.equalsIgnoreCase("loaded") || actionValue.equalsIgnoreCase("fail to load") ){

            // don't send spot name here
            funnelParams.put("spot_index",AdMobMediation.spot_index_interstitial+"");

            NSDKUtils.log("e","NETWORK_TAG - "+"dfp_cp"+", ad_type: "+"interstitial"+", action: "+actionValue+", aTime: "+actionTime
                    +", eMsg: "+err_msg
                    +" sIndex: "+AdMobMediation.spot_index_interstitial+" adTime: "+adDisplayTime);
        }else{

            funnelParams.put("spot_name",AdMobMediation.SPOT_NAME);
            funnelParams.put("spot_index",(AdMobMediation.spot_index_interstitial-1)+"");

            NSDKUtils.log("e","NETWORK_TAG - "+"dfp_cp"+" ad_type: "+"interstitial"+" action: "+actionValue+" aTime: "+actionTime
                    +", eMsg: "+err_msg
                    +", sIndex: "+(AdMobMediation.spot_index_interstitial-1)+", adTime: "+adDisplayTime);

            // The spot name is cleared once the ad ends, so a later ad does not report this spot.
            if (actionValue.equalsIgnoreCase("closed") || actionValue.equalsIgnoreCase("gratify")) {
                AdMobMediation.SPOT_NAME = null;
            }

        }

        // The event is sent off the calling thread, which may be the UI thread. The thread reads
        // a copy of funnelParams taken now, not the shared map.
        final HashMap<String, String> eventParams = new HashMap<>(funnelParams);
        Thread thread = new Thread() {
            @Override
            public void run() {
                NSDKAdMob.logFunnelEvent(eventParams);
            }
        };

        thread.start();
        // Reset only after the copy is taken, so the sent event keeps its value while the next
        // event starts from 0.
        adDisplayTime = 0;
    }

    /**
     * Used to create Ad listener interstitialAd.
     */
    private void createAdListener() {
        // All callbacks except onAdLeftApplication log a funnel event only when a mediation
        // listener is set; onAdLeftApplication always logs "game_exit".
        adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                NSDKUtils.log("e","DFP Interstitial onAdClosed");
                if (mediationListener != null) {
                    trackFunnelEvent("closed",null);
                    mediationListener.onAdClosed();
                }
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                NSDKUtils.log("e","DFP Interstitial onAdFailedToLoad "+error);
                // Cleared so the shared state does not name this network after a failed load.
                AdMobMediation.loaded_network_interstitial = null;
                if (mediationListener != null) {
                    trackFunnelEvent("fail to load","DFP Interstitial onAdFailedToLoad "+error);
                    // The mediation listener gets a fixed code; the SDK's own error code is kept
                    // only in the funnel error message.
                    mediationListener.onAdFailedToLoad(3);
                }
                super.onAdFailedToLoad(error);
            }


            @Override
            public void onAdLeftApplication() {
                NSDKUtils.log("e","DFP Interstitial onAdLeftApplication");
                trackFunnelEvent("game_exit",null);

                if (mediationListener != null) {
                    mediationListener.onAdLeftApplication();
                }
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                // Records this network as the loaded one, for reading through the shared
                // AdMobMediation state.
                AdMobMediation.loaded_network_interstitial = "dfp_cp";
                NSDKUtils.log("e","DFP Interstitial onAdLoaded");
                if (mediationListener != null) {
                    trackFunnelEvent("loaded",null);
                    mediationListener.onAdLoaded();
                }
                super.onAdLoaded();
            }


            @Override
            public void onAdOpened() {
                NSDKUtils.log("e","DFP Interstitial onAdOpened");
                if (mediationListener != null) {
                    trackFunnelEvent("started",null);
                    mediationListener.onAdOpened();
                }
                super.onAdOpened();
            }
        };
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener mediationInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle extras) {
        // Counts each request in the shared priority counter, which every later funnel event
        // reports as admob_priority.
        AdMobMediation.admob_calling_priority_interstitial++;
        AdMobMediation.loaded_network_interstitial = null;
        this.context = context;
        // The cast requires an Activity context. It is outside the try, so any other context
        // throws from this call.
        this.activity=(Activity)context;

        this.mediationListener = mediationInterstitialListener;
        NSDKUtils.log("e","DfpCustomInterstitial :: serverParameter " + serverParameter);
        // When the key names are missing, the listener gets an invalid-request failure and no
        // loader is built.
        if (hasRequiredParams(serverParameter)) {

            // A JSON parse failure lands in the catch below, which only prints the stack trace and
            // sends no listener callback.
            try {
                String dfp_api_id = "";
                String dfp_api_adunit = "";

                if (!TextUtils.isEmpty(serverParameter)) {
                    JSONObject jsonObject = new JSONObject(serverParameter);
                    dfp_api_id = jsonObject.optString("applicationID", "").trim();
                    dfp_api_adunit = jsonObject.optString("adUnitID", "").trim();
                    gamePackages = jsonObject.optString("gamePackages", "").trim();

                    // Must run before withAdListener, which reads the adListener field this call
                    // fills.
                    createAdListener();
                    AdLoader.Builder builder = new AdLoader.Builder(this.context, dfp_api_adunit);

                    builder.withAdListener(adListener);

                    // The template ID comes from applicationID and the ad unit from adUnitID.
                    builder.forCustomTemplateAd(dfp_api_id, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                        @Override
                        public void onCustomTemplateAdLoaded(NativeCustomTemplateAd templateAd) {
                            customTemplateAd = templateAd;
                            String caption = customTemplateAd.getText("Caption").toString();

                        }
                    }, new NativeCustomTemplateAd.OnCustomClickListener() {
                        @Override
                        public void onCustomClick(NativeCustomTemplateAd ad, String s) {
                            // Opens the template's clicklink as a URI, or the Play Store details
                            // page for the Caption package when clicklink is empty. If no activity
                            // can handle it, the store page is tried as a fallback, but only for a
                            // non-empty caption.
                            if (ad != null) {
                                String appPackageName = ad.getText("clicklink").toString();
                                String caption = ad.getText("Caption").toString();

                                try {
                                    NSDKUtils.log("e","DfpCustomInterstitial :: clicklink-"+appPackageName+" & appPackageName-"+caption+" & s-"+s);

                                    if (appPackageName != null && appPackageName.length() > 0) {
                                        DfpCustomInterstitial.this.context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(appPackageName)));
                                    } else {
                                        DfpCustomInterstitial.this.context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + caption)));
                                    }
                                } catch (ActivityNotFoundException anfe) {
                                    if (caption != null && caption.length() > 0) {
                                        DfpCustomInterstitial.this.context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + caption)));
                                    }
                                }

                                if (mediationListener != null) {
                                    trackFunnelEvent("clicked",null);
                                    mediationListener.onAdClicked();
                                }
                            }
                        }
                    });
                    // Built before requestAd, which calls loadAd on this loader.
                    interstitialAd = builder.build();

                    requestAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            NSDKUtils.log("e","DfpCustomInterstitial :: ERROR :: Could not parse server parameters");
            if (mediationListener != null) {
                mediationListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    /**
     * Builds a title-less full-screen dialog from a layout looked up by name, sized to the
     * display's pixel size, and shows the template's MainImage. The impression is recorded when
     * the dialog is built, before the finishing check. Every way the dialog ends reports "closed"
     * once, through the dismiss listener.
     */
    private void showTemplateAd(){
        NSDKUtils.log("e","DfpCustomInterstitial :: showDFP_CP :: Rendering");
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout and view IDs are looked up by name at runtime, so these resources must exist
        // in the host app.
        dialog.setContentView(NSDKGeneralUtil.getResId(activity,"dfp_custom_template_ad","layout"));


        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        int screen_width = activity.getResources()
                .getDisplayMetrics().widthPixels;
        int screen_height = activity.getResources()
                .getDisplayMetrics().heightPixels;

        dialog.getWindow().setLayout(screen_width, screen_height);

        ImageView mainImage = dialog.findViewById(NSDKGeneralUtil.getResId(activity,"mainImage","id"));
        mainImage.setImageDrawable(customTemplateAd.getImage("MainImage").getDrawable());
        NSDKUtils.log("e","DfpCustomInterstitial :: "+ customTemplateAd.getAvailableAssetNames().toString());
        customTemplateAd.recordImpression();
        // A tap on the image records the click with the template, reports it, and then closes the
        // dialog. The close is reported by the dismiss listener.
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customTemplateAd.performClick("MainImage");

                if (mediationListener != null) {
                    trackFunnelEvent("clicked",null);
                    mediationListener.onAdClicked();
                }

                dialog.cancel();
                dialog.dismiss();
            }
        });

        ImageView close = dialog.findViewById(NSDKGeneralUtil.getResId(activity,"button_close","id"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NSDKUtils.log("e","DfpInterstitial :: Close button clicked");
                // The dismiss listener reports the close.
                dialog.cancel();
                dialog.dismiss();
            }
        });

        // Only the close button, an image tap, or a back press ends the dialog; touches outside it
        // do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NSDKUtils.log("e","DfpInterstitial :: onDismiss CanceledOnTouchOutside");
                if (mediationListener != null) {
                    trackFunnelEvent("closed",null);
                    mediationListener.onAdClosed();
                }
                dialog.cancel();
                dialog.dismiss();
            }
        });

        // Not shown while the activity is finishing, since a dialog needs a live window. The show
        // time is set here so that "closed" measures from the moment the dialog appears.
        if (!activity.isFinishing()){
            NSDKUtils.log("e","DfpInterstitial :: showDFP_CP isFinishing");
            showStartTime = System.currentTimeMillis();
            dialog.show();
        }
    }

    @Override
    public void showInterstitial() {
        // Moved to the UI thread, because the mediation SDK may call this from another thread and
        // the dialog's views must be created on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showTemplateAd();
            }
        });

    }

    /**
     * Left empty, as are onPause and onResume. The dialog's own listeners handle its lifetime.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
