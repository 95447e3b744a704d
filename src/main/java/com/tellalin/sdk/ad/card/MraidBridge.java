/*
 * Connects an MRAID web view controller to the native device. It builds the controller and its
 * layout, loads or fetches HTML into it, and answers the controller's callbacks for clicks,
 * closes, sensors, location, network changes and native features. Native feature requests such as
 * calls, mail, SMS, pictures and sharing go through an IntentLauncher created only in loadContent,
 * so those callbacks depend on content having been loaded. The expected order is getView, then
 * loadContent or fetchContent, after which onContentLoaded starts sensors; stopSensors and onClose
 * undo this. Viewer events go to the AdEventListener given to setListener.
 */
package com.tellalin.sdk.ad.card;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.tellalin.overlay.AdEventListener;
import com.tellalin.overlay.IntentLauncher;
import com.tellalin.overlay.MraidCallback;
import com.tellalin.sdk.player.MraidController;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.MotionDetector;
import com.tellalin.sdk.listeners.NetworkChangeReceiver;
import com.tellalin.sdk.net.HtmlCardFetcher;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.utils.AppUtils;

public class MraidBridge implements MraidCallback {

    /**
     * Set in the constructor and cleared only by onClose; once it is null, loadContent closes
     * instead of loading.
     */
    private MraidController adLayer;
    private Context context;
    private AdEventListener listener;
    private MotionDetector sensorListener = new MotionDetector();
    /**
     * The card passed to the last loadContent; used for feedback and for its campaign.
     */
    private BaseAdCard adContext;
    /**
     * Registered in loadContent, then unregistered and cleared in stopSensors.
     */
    private NetworkChangeReceiver connectivityReceiver;
    private IntentLauncher storage;
    /**
     * ImageCardViewer passes 1 and InterstitialViewer passes 2. Modes 2 and 3 show the info
     * button, and mode 2 also stops Moat web view tracking on close.
     */
    private int displayMode;

    public MraidBridge(Context context, boolean enableTrigger, int displayMode) {
        this.context = context;
        this.displayMode = displayMode;
        adLayer = new MraidController(context, enableTrigger, displayMode);
    }

    public MraidBridge(Context context, boolean enableTrigger, boolean usesCustomLayout, String s, int displayMode) {
        this.context = context;
        this.displayMode = displayMode;
        adLayer = new MraidController(context, enableTrigger, usesCustomLayout, s, displayMode);
    }

    /**
     * Called from onContentLoaded. Motion listening starts only when an accelerometer exists, and
     * it seeds the controller's scale from the detector's first orientation value. Location
     * updates start only when location is available, and the last known fix is pushed if there is
     * one.
     */
    private void startSensors() {
        if (sensorListener.isAccelerometerAvailable(context.getApplicationContext())) {
            sensorListener.startListening(context.getApplicationContext(), this);
            adLayer.setScale(sensorListener.orientation[0]);
        }
        if (AppUtils.isLocationAvailable(context.getApplicationContext())) {
            AppUtils.startLocationUpdates(context.getApplicationContext(), this);
            Location l = AppUtils.getLastKnownLocation(context.getApplicationContext());
            if (l != null && adLayer != null) {
                adLayer.setDeviceLocation(l);
            }
        }
    }

    /**
     * Does nothing once onClose has cleared the controller or while no layout exists.
     */
    public void releaseLayout() {
        if (adLayer != null && adLayer.getExistingLayout() != null)
            adLayer.getExistingLayout().release();
    }

    /**
     * Can be called repeatedly: each step checks its own state, and the finally block clears the
     * receiver so it is never unregistered twice.
     */
    public void stopSensors() {
        if (sensorListener.isListening()) {
            sensorListener.stopListening();
        }
        if (AppUtils.isLocationAvailable(context.getApplicationContext()) && AppUtils.isLocationAllowed()) {
            AppUtils.stopLocationUpdates(context.getApplicationContext());
        }
        try {
            if (connectivityReceiver != null) {
                // unregisterReceiver throws if the receiver is not registered; that is caught and
                // logged.
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (Throwable ignore) {
            Logger.e("Local Broadcast not available");

        } finally {
            connectivityReceiver = null;
        }
    }

    @Override
    public void openCamera() {
        //open camera
        Logger.d("mraidNativeFeatureOpenCamera");
        storage.openCamera();
    }

    @Override
    public void onShake(float force) {
        // A shake closes the layout only while motion listening is on.
        if (adLayer != null && sensorListener.isListening()) {
            Logger.d("shake detected" + force);
            adLayer.closeLayout();
        }

    }

    @Override
    public void setLocation(Location loc) {

        // Location is forwarded only when it is present and AppUtils allows it.
        if (adLayer != null && loc != null && AppUtils.isLocationAllowed()) {
            adLayer.setDeviceLocation(loc);
        }
    }

    @Override
    public void onViewClicked(View v) {
        // A click on the web view is reported as an ad click; the info button toggles the info
        // popup.
        String tag = (String) v.getTag();
        switch (tag) {
            case "tellalin_tag_mraid_web_view":
                if (listener != null) {
                    this.listener.onClicked();
                }
                break;
            case "tellalin_tag_trigger_info_button":
                setViewVisibility("tellalin_tag_info_pop_up", isInfoPopupVisible() ? View.GONE : View.VISIBLE);
                break;
        }

    }

    @Override
    public void callTel(String src) {
        //dial the phone

        Logger.d("mraidNativeFeatureCallTel " + src);
        // Dialing requires an existing layout that allows calls; otherwise the request is dropped.
        if (adLayer.getExistingLayout() != null && adLayer.getExistingLayout().canMakeCalls()) {
            storage.dialPhone(src);
        }
    }

    @Override
    public void setViewVisibility(String tag, int visibility) {
        switch (tag) {
            case "tellalin_tag_trigger_info_button":
                adLayer.getExistingLayout().getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;
            case "tellalin_tag_info_pop_up":
                // Showing the popup clears the trigger button's color filter, and hiding it dims
                // the button. INVISIBLE or any other value returns without changing anything.
                // Unknown tags are ignored.
                if (visibility == View.VISIBLE) {
                    adLayer.getExistingLayout().getImgBtnTriggerInfoPopUp().setColorFilter(0);
                } else if (visibility == View.GONE) {
                    // dim the trigger button while the popup is hidden
                    int dimColor = Color.parseColor("#50ffffff");
                    adLayer.getExistingLayout().getImgBtnTriggerInfoPopUp().setColorFilter(dimColor);
                } else {
                    return;
                }
                adLayer.getExistingLayout().getTellalinInfoPopupView().setVisibility(visibility);
                break;
        }
    }

    @Override
    public void setShakeProperties(String interval, String threshold) {
        try {
            // Shake settings apply only while motion listening is on; any exception is logged.
            if (sensorListener.isListening()) {
                sensorListener.setShakeConfig(threshold, interval);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setShakeProperties Failed", e);
        }

    }

    @Override
    public void submitFeedback(String gender, String age, String reason) {

        try {
            TellalinMRAIDViewLayout layout = adLayer.getExistingLayout();
            // Relies on loadContent having set adContext. On success, mode 2 stops Moat web view
            // tracking and the bridge closes as if the ad had asked to; failures are only logged.
            boolean s = layout.getTellalinInfoPopupView().submitFeedback(context, gender, age, reason, adContext.getCampaign(), "0");
            if (s) {
                if (displayMode == 2) {

                    if (adLayer.getExistingLayout() != null) {
                        MoatTrackerManager.getInstance().getTracker().stopWebViewTracking();
                    }
                }
                onClose(adLayer.getExistingLayout());

            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    @Override
    public void onNetworkChanged() {
        // Updates the network name reported to the ad; ignored after onClose.
        if (adLayer != null) {
            String networkType = AppUtils.getNetworkName(context.getApplicationContext());
            adLayer.setNetwork(networkType);
        }
    }

    @Override
    public void createCalendarEvent(String params) {
        //create calendar event
        Logger.d("mraidNativeFeatureCreateCalendarEvent " + params);
        if (adLayer.getExistingLayout() != null && adLayer.getExistingLayout().canAddCalendarEvents()) {
            storage.addCalendarEvent(params);
        }

    }

    public void setOrientation(int orientation) {
        adLayer.setBackground(orientation);
    }

    @Override
    public void playVideo(String src) {
        //play video
        Logger.d("mraidNativeFeaturePlayVideo " + src);
        storage.playVideo(src);

    }

    @Override
    public boolean isInfoPopupVisible() {
        // False when the popup view is missing or is not VISIBLE; the layout itself must exist.
        return adLayer.getExistingLayout().getTellalinInfoPopupView() != null && adLayer.getExistingLayout().getTellalinInfoPopupView()
                .getVisibility() == View.VISIBLE;
    }


    @Override
    public void openBrowser(String src) {
        Logger.d("mraidNativeFeatureOpenBrowser " + src);
        storage.openUrl(src);
    }

    @Override
    public void playAudio(String src) {
        //play the audio
        Logger.d("mraidNativeFeaturePlayAudio");
        storage.playAudio(src);

    }

    @Override
    public void storePicture(String src) {
        //store this pic
        Logger.d("mraidNativeFeatureStorePicture " + src);
        if (adLayer.getExistingLayout() != null && adLayer.getExistingLayout().canStorePictures()) {
            storage.savePictureAsync(src);
        }

    }

    @Override
    public void setTiltProperties(String interval, String type) {
        try {
            if (sensorListener.isListening()) {
                sensorListener.setSwipeInterval(interval);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setTiltProperties Failed", e);
        }

    }

    @Override
    public boolean resizeView(TellalinMRAIDViewLayout view, int width, int height, int offsetX, int offsetY) {
        // Always accepts a resize without changing anything here.
        return true;
    }

    @Override
    public void setState(TellalinMRAIDViewLayout layout, String state) {

    }

    @Override
    public void share(String url) {
        storage.shareToAnyApp(url);

    }

    @Override
    public void onExpand(TellalinMRAIDViewLayout view) {
        Logger.d("mraidInterstitialShow");
        if (listener != null) {
            this.listener.onExpanded();
        }
    }

    @Override
    public void shareWhatsapp(String url) {
        storage.shareToWhatsapp(url);
    }

    @Override
    public void onTilt(String direction, float x, float y, float z) {
        // Acceleration reaches the ad only while motion listening is on.
        if (adLayer != null && sensorListener.isListening()) {
            Logger.d("tilt detected x: " + x + " y: " + y + "z: " + z);
            adLayer.setAcceleration(x, y, z);
        }
    }

    @Override
    public void close(TellalinMRAIDViewLayout view) {
        onClose(view);
    }


    @Override
    public void openIntent(String src) {
        Logger.d("mraidNativeFeatureOpenIntent " + src);
        if (listener != null) {
            this.listener.onOpenIntent(src);
        }

    }

    @Override
    public void onHeadingChanged(float azimuth) {
        // Heading updates need a magnetic sensor and active listening; the azimuth replaces the
        // scale set when sensors started.
        if (adLayer != null && sensorListener.isMagneticAvailable(context.getApplicationContext()) && sensorListener.isListening()) {
            adLayer.setScale(azimuth);
        }
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setHeadingProperties(String interval, String type) {
        try {
            if (sensorListener.isListening()) {
                sensorListener.setOrientationInterval(interval);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setHeadingProperties Failed", e);
        }
    }

    /**
     * Sensors stop first. adLayer is cleared before the listener is notified, so the listener's
     * close path, which calls releaseLayout and stopSensors, finds no controller, and this block
     * runs at most once per bridge. Mode 2 then stops Moat web view tracking, and the web view and
     * info popup are detached from the given layout.
     */
    @Override
    public void onClose(TellalinMRAIDViewLayout view) {

        Logger.d("mraidViewClose");
        stopSensors();
        if (adLayer != null && listener != null) {
            adLayer = null;
            this.listener.onClosed();
        }
        if(displayMode == 2){

            if(view!=null) {
                MoatTrackerManager.getInstance().getTracker().stopWebViewTracking();
            }
        }
        if (view != null) {
            view.detachView(view.getWebView());
            view.detachView(view.getTellalinInfoPopupView());
        }

    }

    @Override
    public void sendMail(String rawParams) {
        // send email
        Logger.d("mraidNativeFeatureSendMail " + rawParams);
        storage.sendMail(rawParams);

    }


    /**
     * Downloads the HTML and, on success, loads it with the same base URL and card. A failure is
     * logged and closes through the listener without loading anything. Both callback results are
     * cast to String.
     */
    public void fetchContent(String url, final String base, final BaseAdCard card) {
        HtmlCardFetcher fetcher = new HtmlCardFetcher(context.getApplicationContext(), url, new HtmlCardFetcher.Callback() {

            @Override
            public void onFailure(Object failReason) {
                handleFailure((String) failReason);
            }

            @Override
            public void onSuccess(Object html) {
                loadFetched((String) html);
            }

            public void loadFetched(String html) {
                loadContent(html, base, card);
            }

            public void handleFailure(String failReason) {
                Logger.i(failReason);
                if (listener != null) {
                    listener.onClosed();
                }
            }


        });
        fetcher.fetch();
    }

    @Override
    public void expand(TellalinMRAIDViewLayout view) {
        onExpand(view);
    }

    @Override
    public void sendSms(String rawParams) {
        //sending sms
        Logger.d("mraidNativeFeatureSendSms " + rawParams);
        if (adLayer.getExistingLayout() != null && adLayer.getExistingLayout().canSendSms()) {
            storage.openSms(rawParams);
        }

    }

    @Override
    public void onContentLoaded(TellalinMRAIDViewLayout view) {
        // Order matters: the layout is told first, then the listener, which starts timers and
        // fires events, then the info button is set, and sensors start last.
        Logger.d("mraidInterstitialLoaded");
        adLayer.getExistingLayout().onContentLoaded();
        if (listener != null) {
            this.listener.onContentReady();
        }
        if (displayMode == 3 || displayMode == 2) {
            // show/hide info button based on card feedback data
            int visibility = View.GONE;
            // The info button and the feedback view are shown only when the card asks for
            // feedback; otherwise the button is hidden.
            if (null != adContext && adContext.shouldShowFeedback()) {
                view.showFeedbackView();
                visibility = View.VISIBLE;
            }
            setViewVisibility("tellalin_tag_trigger_info_button", visibility);
        }
        startSensors();
    }


    /**
     * With a controller present, this loads the ad, creates the launcher used by native features
     * and registers for connectivity and Wi-Fi state broadcasts. A registration failure is logged
     * and the load still stands. After onClose the controller is gone, so this stops sensors and
     * reports a close instead.
     */
    public void loadContent(String html, String baseUrl, BaseAdCard adContext) {

        if (adLayer != null) {
            this.adContext = adContext;
            adLayer.loadAd(baseUrl, html, this, adContext);
            storage = new IntentLauncher(context);
            connectivityReceiver = new NetworkChangeReceiver(this);
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                context.registerReceiver(connectivityReceiver, filter);
            } catch (Throwable ignore) {
                Logger.e("Local Broadcast not available");
            }
        } else {
            stopSensors();
            listener.onClosed();
        }
    }



    /**
     * Must be called before onClose, which clears adLayer.
     */
    public View getView() {
        return adLayer.getOrCreateLayout();
    }

    /**
     * Package-private entry for viewers to open a link with an optional fallback; needs
     * loadContent to have run first.
     */
    void openNativeUrl(String deeplink, String intentUrl) {
        storage.openIntentUri(deeplink, intentUrl);
    }
}
