/*
 * Shows a full-screen house ad that promotes one of the app's own listed games the user has not
 * installed, and reports each step as a funnel event. init reads two semicolon-separated string
 * resources into parallel arrays of image names and package names, then keeps only the entries
 * whose package is not installed, in two parallel lists. isInterstitialReady checks those lists,
 * and showInterstitial picks one entry at random and builds a dialog on the UI thread; a tap on
 * the image opens the Play Store page with a referrer tag. init, getUninstallGames and
 * showInterstitial work through sInstance, so they must be called on the object from getInstance,
 * and nothing is shown until init has filled the lists.
 */
package com.nordedex.admobnsdk.managers.houseads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.NSDKAdMob.AdMobMediation;
import com.nordedex.admobnsdk.mediation.InterstitialCallback;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;
import com.nordedex.admobnsdk.utils.NSDKUtils;

import in.co.cc.nsdk.modules.house_ads.HouseAdsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class NzAdMobHouseAdsManager {
    /**
     * Created on the first call to getInstance, which returns this same object afterwards; most
     * methods read state through this field rather than through this.
     */
    static NzAdMobHouseAdsManager sInstance;
    /**
     * Parallel arrays set by init: entry i of houseads_games is the drawable name for the package
     * at entry i of games_packagename, and getUninstallGames indexes both with the same i.
     */
    static String[] houseads_games, games_packagename;
    private Activity mActivity;
    /**
     * init sets this to false and then to true when at least one of the two resources is
     * non-empty; if reading them throws, it stays false.
     */
    private boolean houseAdsEnable = true;
    private boolean showAsVideo = false;
    private String house_ads_img_name;
    private String house_ads_package_name;
    private Dialog MyDialog;
    private HashMap<String, String> hashParams = new HashMap<>();
    private InterstitialCallback interstitialCallback;
    /**
     * Set once a click or the close button has reported the close, so the dismiss listener does
     * not log 'closed' or call onAdDismissed a second time.
     */
    private boolean isHouseAdClosed = false;
    /**
     * Set in showInterstitial and used by logEvent to build the ad_network tag for every action
     * other than 'requested'.
     */
    private String shortName = "";
    private String image_name = "";
    /**
     * Parallel to games_name: index i here holds the package, and index i there holds the drawable
     * name of the same not-installed game.
     */
    ArrayList<String> not_install_games = new ArrayList<>();
    ArrayList<String> games_name = new ArrayList<>();

    public static NzAdMobHouseAdsManager getInstance() {
        if (sInstance == null)
            sInstance = new NzAdMobHouseAdsManager();
        return sInstance;
    }

    /*-----------images and packagenames fetch from string------*/
    private String[] getStringtoArray(String strings) {
        // Splits on ';' by repeatedly cutting off the text before the first ';'. For "a;b" the
        // loop adds "a", keeps "b", then adds "b" and stops; a trailing ';' as in "a;b;" leaves
        // nothing, so the result is still [a, b], while ";;" yields an empty entry. A null or
        // empty input gives an empty array, and entries are not trimmed here.
        List<String> strs = new ArrayList<>();
        // Counts added entries only for the log line below.
        int i = 0;
        while (strings != null && !strings.isEmpty()) {
            if (strings.indexOf(';') == -1) {
                NSDKUtils.log("e", "DfpCustomInterstitial :: strings = "
                        + strings);
                strs.add(strings);
                break;
            }
            strs.add(strings.substring(0, strings.indexOf(';')));
            NSDKUtils.log("e", "DfpCustomInterstitial :: appPackages == " + strs.get(i));
            strings = strings.substring(strings.indexOf(';') + 1);
            i++;
        }

        // Copies the collected Object[] into a String[] of the same length.
        return Arrays.copyOf(strs.toArray(),strs.toArray().length,String[].class);
    }

    /**
     * Rebuilds both lists from scratch on each call, checking each trimmed package against the
     * installed apps. It needs both arrays set by init and houseads_games at least as long as
     * games_packagename; otherwise the exception reaches the catch in init.
     */
    private void getUninstallGames() {
        if (not_install_games != null) {
            not_install_games.clear();
        }
        if (games_name != null) {
            games_name.clear();
        }
        for (int i = 0; i < games_packagename.length; i++) {
            if (!NSDKGeneralUtil.isAppInstalled(NzAdMobHouseAdsManager.sInstance.mActivity, games_packagename[i].trim())) {
                not_install_games.add(games_packagename[i].trim());
                games_name.add(houseads_games[i].trim());
            }
        }
    }

    /*-----------------analytik query parameter-----------------*/

    long state_action_time = 0, request_time = 0;
    private String action_time = null;
    long ad_start_time = 0, ad_time = 0;
    HashMap<String, String> eventParams = new HashMap<String, String>();
    /**
     * Every call rewrites the shared eventParams map. The upload thread reads a copy taken at the
     * time of the call, so a quick second call does not change the values the first upload sends.
     */
    private void logEvent(String action, String error_msg) {
        // Cleared first so keys such as error_msg, ad_time or spot_name from the previous event
        // are not sent again with this one.
        if (eventParams.size() > 0) {
            eventParams.clear();
        }

        // 'requested' is tagged just 'H_Ads'; any other action adds the shortened host package and
        // the shown image name, as 'H_Ads-' + shortName + '-' + image_name.
        eventParams.put("ad_network", action.equalsIgnoreCase("requested") ? "H_Ads" : "H_Ads"+"-"+shortName+"-"+image_name);
        eventParams.put("ad_type", "interstitial");
        eventParams.put("action", action);

        action_time = null;
        // 'requested' sets the base time and reports whole seconds since the mediation init time;
        // other actions report seconds since that request. Example: a request 4,700 ms after init
        // gives "4", and a click 12,300 ms after the request gives "12", because integer division
        // truncates.
        if (action.equalsIgnoreCase("requested")) {
            request_time = System.currentTimeMillis();
            action_time = "" + (request_time - NSDKAdMob.AdMobMediation.admob_init_time) / 1000;
        } else {
            state_action_time = System.currentTimeMillis() - request_time;
            action_time = "" + (state_action_time) / 1000;
        }
        if (action_time != null && !action_time.isEmpty()) {
            eventParams.put("action_time", action_time);
        }

        // show_interstitial starts the on-screen timer that a later 'closed' turns into ad_time;
        // 'clicked' does not compute it.
        if (action.equalsIgnoreCase("show_interstitial")) {
            ad_start_time = System.currentTimeMillis();
        }
        if (action.equalsIgnoreCase("closed")) {
            // Example: a close 7,900 ms after the show gives ad_time 7.
            ad_time = (System.currentTimeMillis() - ad_start_time) / 1000;
            eventParams.put("ad_time", "" + ad_time);
        }

        if (error_msg != null && !error_msg.isEmpty()) {
            eventParams.put("error_msg", error_msg);
        }

        eventParams.put("admob_priority",""+AdMobMediation.admob_calling_priority_interstitial);
        // Load-stage actions send the current spot index; show-stage actions send the index minus
        // one plus the spot name, so an index of 3 is sent as 2.
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") || action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {
            eventParams.put("spot_index", "" + (AdMobMediation.spot_index_interstitial));
            NSDKUtils.log("e", "NETWORK_TAG - house_ads, ad_type: interstitial, action: " + action + ", aTime: " + action_time + ", eMsg: " + error_msg + ", sIndex: " + AdMobMediation.spot_index_interstitial+", adTime: "+ad_time);
        }else {
            eventParams.put("spot_name", AdMobMediation.SPOT_NAME);
            eventParams.put("spot_index", "" + (AdMobMediation.spot_index_interstitial - 1));
            NSDKUtils.log("e", "NETWORK_TAG - house_ads, ad_type: interstitial, action: " + action + ", aTime: " + action_time + ", eMsg: " + error_msg + ", sIndex: " + (AdMobMediation.spot_index_interstitial - 1)+", adTime: "+ad_time);
        }

        /**
         * Upload the AdOperation funnel event on seperate thread
         */
        final HashMap<String, String> uploadParams = new HashMap<String, String>(eventParams);
        new Thread() {
            @Override
            public void run() {
                NSDKAdMob.logFunnelEvent(uploadParams);
            }

        }.start();

        // Reset so later events log adTime 0 until the next 'closed' sets it again.
        ad_time =0;

    }


    /*---------------------open PlayStore-------------------*/
    private static void openGameInPlayStore(Activity activity, String packageName) {
        try {
            // packageName may carry a suffix such as '&referrer=...', which ends up as an extra
            // query parameter of the details URL.
            Uri playStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName.trim());
            NSDKUtils.log("e", "NzAdMobHouseAdsManager :: playStoreUri : "+playStoreUri.toString());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, playStoreUri));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + packageName.trim())));
        }
    }

    /*---------------------house ads init for interstitial------------------*/
    public void init(Activity mainActivity, InterstitialCallback callback) {
        // Replaces any activity and callback from an earlier init and clears the close flag before
        // the configuration is read again.
        mActivity = mainActivity;
        interstitialCallback = callback;
        isHouseAdClosed = false;

        /*----game package name-----*/
        try {
            houseAdsEnable = false;
            house_ads_img_name = mActivity.getResources().getString(NSDKGeneralUtil.getResId(mActivity, "house_ads_img_name", "string"));
            house_ads_package_name = mActivity.getResources().getString(NSDKGeneralUtil.getResId(mActivity, "house_ads_package_name", "string"));

            // Either non-empty resource enables house ads by itself; the two lists are not checked
            // to have the same number of entries.
            if (house_ads_img_name!=null && !house_ads_img_name.isEmpty()){
                houseAdsEnable = true;
                houseads_games = getStringtoArray(house_ads_img_name);
            }
            if (house_ads_package_name!=null && !house_ads_package_name.isEmpty()){
                houseAdsEnable = true;
                games_packagename = getStringtoArray(house_ads_package_name);
            }
        } catch (Exception e) {
            houseAdsEnable = false;
            e.printStackTrace();
        }
        /*------------fetching uninstall games and log event------------*/
        try {
            // Runs even when the resource step failed; an exception here is only printed, so the
            // lists may stay empty and 'requested' may not be logged.
            sInstance.getUninstallGames();
            // 'requested' sets request_time, the base for the action_time of every later event.
            logEvent("requested", null);
            NSDKUtils.log("e", "init Successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInterstitialEnable() {
        return houseAdsEnable;
    }

    public boolean isInterstitialReady() {
        // Ready only when this manager and the shared HouseAdsManager are both enabled and at
        // least one configured game is not installed.
        if (!houseAdsEnable || !HouseAdsManager.getInstance().getEnable()) {
            return false;
        }else {
            if (sInstance.not_install_games != null && sInstance.not_install_games.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * str is sent as the error_msg field of the 'started' event.
     */
    public void showInterstitial(final String str) {
        isHouseAdClosed = false;
        Random rand = new Random();// picks a random not-installed game
        int random = 0;
        // One random index picks from both parallel lists so the image and package match; an empty
        // list returns before anything is shown or logged.
        if (sInstance.not_install_games.size() > 0) {
            random = rand.nextInt(sInstance.not_install_games.size());
        } else {
            return;
        }
        final String game_name = sInstance.games_name.get(random).trim();
        final String packagename = sInstance.not_install_games.get(random).trim();
        NSDKUtils.log("e", "showing HOUSE_ADS Interstitial");
        // Returns without logging if a dialog from an earlier call is still showing.
        if (sInstance.MyDialog != null && sInstance.MyDialog.isShowing()) {
            return;
        }
        // Dialog work runs on the UI thread; the game and package chosen above are captured as
        // finals.
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.MyDialog = new Dialog(sInstance.mActivity);
                sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sInstance.MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                sInstance.MyDialog.setContentView(NSDKGeneralUtil.getResId(sInstance.mActivity, "dfp_custom_template_ad", "layout"));
                sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
                // This call replaces the black background set just before, so the window ends
                // transparent.
                sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                int layout_width = sInstance.mActivity.getResources().getDisplayMetrics().widthPixels;
                int layout_height = sInstance.mActivity.getResources().getDisplayMetrics().heightPixels;
                // Sizes the window to the full display in pixels.
                sInstance.MyDialog.getWindow().setLayout(layout_width, layout_height);
                final ImageView mainImage = (ImageView) sInstance.MyDialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "mainImage", "id"));
                NSDKUtils.log("e", getClass().getSimpleName() + " " + game_name.trim());
                // The image is the drawable whose resource name equals the chosen entry from
                // house_ads_img_name.
                mainImage.setImageDrawable(sInstance.mActivity.getResources().getDrawable(NSDKGeneralUtil.getResId(sInstance.mActivity, game_name.trim(), "drawable")));
                /*---------image name and short package name for event parameters---------*/
                image_name = game_name.trim();
                // Set before any show-stage event is logged, so show_interstitial, started,
                // clicked and closed all carry these tags.
                shortName = NSDKGeneralUtil.shortenHouseAdPackageName(sInstance.mActivity.getPackageName());

                mainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NSDKUtils.log("e", "Clicked");
                        // The flag set below tells the dismiss listener this path has already
                        // reported the close.
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        String appName = sInstance.mActivity.getResources().getString(NSDKGeneralUtil.getResId(sInstance.mActivity, "app_name", "string"));
                        if (appName != null) {
                            NSDKUtils.log("e", "NzAdMobHouseAdsManager :: mainImage:Onclick : HouseAds package "+appName.trim().toLowerCase().replaceAll(" ", "_"));
                            NSDKUtils.log("e", "NzAdMobHouseAdsManager :: mainImage:Onclick : Package re-direction to Playstore - "+packagename+"&referrer=utm_source=H_Ads-"+shortName+"-"+game_name.trim());
                            // Builds a target like
                            // id=<package>&referrer=utm_source=H_Ads-<shortName>-<image> so the
                            // store visit names the host app and image.
                            openGameInPlayStore(sInstance.mActivity, packagename + "&referrer=utm_source=H_Ads-" + shortName + "-" + game_name.trim());
                        }
                        isHouseAdClosed = true;
                        // The package goes in the error_msg field of the 'clicked' event.
                        logEvent("clicked", packagename);
                        if (sInstance.interstitialCallback != null) {
                            sInstance.interstitialCallback.onAdClicked();
                        }
                    }
                });

                ImageView close_btn = (ImageView) sInstance.MyDialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "button_close", "id"));
                close_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        NSDKUtils.log("e", "Closed Button");
                        isHouseAdClosed = true;
                        logEvent("closed", packagename);
                        if (sInstance.interstitialCallback != null) {
                            sInstance.interstitialCallback.onAdDismissed();
                        }
                    }
                });
                // Touching outside does not dismiss; the back key still can, and that path is
                // reported by the dismiss listener.
                sInstance.MyDialog.setCanceledOnTouchOutside(false);
                sInstance.MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        NSDKUtils.log("e", "Closed outside");
                        // Reports a close only when neither button handler has done so, as after a
                        // back-key dismissal.
                        if (!isHouseAdClosed) {
                            logEvent("closed", packagename);
                            if (sInstance.interstitialCallback != null) {
                                sInstance.interstitialCallback.onAdDismissed();
                            }
                        }
                        isHouseAdClosed = true;
                    }
                });
                // Nothing is shown or logged if the activity is finishing; onAdShown is called
                // just before the dialog appears.
                if (!sInstance.mActivity.isFinishing()) {
                    NSDKUtils.log("e", "showInterstitial isFinishing");
                    // show_interstitial starts the ad_time timer and is logged before 'started'.
                    logEvent("show_interstitial", packagename);
                    logEvent("started", str);
                    if (sInstance.interstitialCallback != null) {
                        sInstance.interstitialCallback.onAdShown();
                    }
                    sInstance.MyDialog.show();
                }

            }
        });
    }


}
