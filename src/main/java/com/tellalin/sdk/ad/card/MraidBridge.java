package com.tellalin.sdk.ad.card;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.tellalin.overlay.AdEventListener2;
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

/**
 * Routes MraidController callbacks to IntentLauncher, the motion detector and location updates,
 * and owns their registrations until stopSensors.
 */
public class MraidBridge implements MraidCallback {

    private MraidController adLayer;
    private Context context;
    private AdEventListener2 listener;
    private MotionDetector sensorListener = new MotionDetector();
    private BaseAdCard adContext;
    private NetworkChangeReceiver connectivityReceiver;
    /**
     * Created in loadContent; the callbacks that use it require content to have been loaded first.
     */
    private IntentLauncher storage;
    /**
     * ImageCardViewer passes 1 and InterstitialViewer passes 2. Modes 2 and 3 get the feedback
     * info button; mode 2 also stops Moat web-view tracking on close.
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

    private void startSensors() {
        // Sensors start only after content loads (see onUnload); the scale is seeded from the
        // current orientation.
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
     * Does nothing once onHide has cleared adLayer or before a layout exists.
     */
    public void releaseLayout() {
        if (adLayer != null && adLayer.getExistingLayout() != null)
            adLayer.getExistingLayout().release();
    }

    /**
     * Can run repeatedly: the receiver reference is nulled after the first attempt, and an
     * unregister error is only logged.
     */
    public void stopSensors() {
        if (sensorListener.isListening()) {
            sensorListener.stopListening();
        }
        // Stopping location updates also requires isLocationAllowed.
        if (AppUtils.isLocationAvailable(context.getApplicationContext()) && AppUtils.isLocationAllowed()) {
            AppUtils.stopLocationUpdates(context.getApplicationContext());
        }
        try {
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (Throwable ignore) {
            Logger.e("Local Broadcast not available");

        } finally {
            connectivityReceiver = null;
        }
    }

    @Override
    public void onReady() {
        //open camera
        Logger.d("mraidNativeFeatureOpenCamera");
        storage.openCamera();
    }

    @Override
    public void setVolume(float volume) {
        // Shake events count only while the sensors listen, and they close the layout.
        if (adLayer != null && sensorListener.isListening()) {
            Logger.d("shake detected" + volume);
            adLayer.closeLayout();
        }

    }

    @Override
    public void setLocation(Location loc) {

        if (adLayer != null && loc != null && AppUtils.isLocationAllowed()) {
            adLayer.setDeviceLocation(loc);
        }
    }

    @Override
    public void addContentView(View v) {
        String tag = (String) v.getTag();
        // The tag must be a non-null String; a switch on null throws NullPointerException.
        switch (tag) {
            case "tellalin_tag_mraid_web_view":
                if (listener != null) {
                    this.listener.isViewable();
                }
                break;
            case "tellalin_tag_trigger_info_button":
                // Toggles the popup: a visible popup becomes GONE, anything else VISIBLE.
                applyStyle("tellalin_tag_info_pop_up", isViewable() ? View.GONE : View.VISIBLE);
                break;
        }

    }

    @Override
    public void showAlert(String src) {
        //dial the phone

        Logger.d("mraidNativeFeatureCallTel " + src);
        if (adLayer.getExistingLayout() != null && adLayer.getExistingLayout().canMakeCalls()) {
            storage.dialPhone(src);
        }
    }

    @Override
    public void applyStyle(String tag, int visibility) {
        switch (tag) {
            case "tellalin_tag_trigger_info_button":
                adLayer.getExistingLayout().getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;
            case "tellalin_tag_info_pop_up":
                // Only VISIBLE and GONE are applied; INVISIBLE returns without touching the popup.
                // Filter colour 0 is fully transparent, so the button is left untinted.
                if (visibility == View.VISIBLE) {
                    adLayer.getExistingLayout().getImgBtnTriggerInfoPopUp().setColorFilter(0);
                } else if (visibility == View.GONE) {
                    // dim the trigger button while the popup is hidden
                    int dimColor = Color.parseColor("#50ffffff");
                    // #50ffffff is white at alpha 0x50, which is 80 of 255, about 31% opaque.
                    adLayer.getExistingLayout().getImgBtnTriggerInfoPopUp().setColorFilter(dimColor);
                } else {
                    return;
                }
                adLayer.getExistingLayout().getTellalinInfoPopupView().setVisibility(visibility);
                break;
        }
    }

    @Override
    public void setProperty(String type, String rawParams) {
        try {
            // Settings sent before the sensors start listening are dropped, not queued; onStorePut
            // and onEventQueued behave the same.
            if (sensorListener.isListening()) {
                sensorListener.setShakeConfig(rawParams, type);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setShakeProperties Failed", e);
        }

    }

    @Override
    public void storeValue(String title, String description, String url) {

        try {
            TellalinMRAIDViewLayout layout = adLayer.getExistingLayout();
            // On a successful submit the ad is hidden through onHide, which also dismisses the
            // listener.
            boolean s = layout.getTellalinInfoPopupView().submitFeedback(context, title, description, url, adContext.getCampaign(), "0");
            if (s) {
                if (displayMode == 2) {

                    if (adLayer.getExistingLayout() != null) {
                        MoatTrackerManager.getInstance().getTracker().stopWebViewTracking();
                    }
                }
                onHide(adLayer.getExistingLayout());

            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    @Override
    public void onClose() {
        if (adLayer != null) {
            String networkType = AppUtils.getNetworkName(context.getApplicationContext());
            adLayer.setNetwork(networkType);
        }
    }

    @Override
    public void openLink(String url) {
        //create calendar event
        Logger.d("mraidNativeFeatureCreateCalendarEvent " + url);
        if (adLayer.getExistingLayout() != null && adLayer.getExistingLayout().canAddCalendarEvents()) {
            storage.addCalendarEvent(url);
        }

    }

    public void setOrientation(int orientation) {
        adLayer.setBackground(orientation);
    }

    @Override
    public void logMessage(String src) {
        //play video
        Logger.d("mraidNativeFeaturePlayVideo " + src);
        storage.playVideo(src);

    }

    @Override
    public boolean isViewable() {
        // Returns false when the popup view is missing; requires an existing layout.
        return adLayer.getExistingLayout().getTellalinInfoPopupView() != null && adLayer.getExistingLayout().getTellalinInfoPopupView()
                .getVisibility() == View.VISIBLE;
    }


    @Override
    public void onError(String src) {
        Logger.d("mraidNativeFeatureOpenBrowser " + src);
        storage.openUrl(src);
    }

    @Override
    public void onWarning(String src) {
        //play the audio
        Logger.d("mraidNativeFeaturePlayAudio");
        storage.playAudio(src);

    }

    @Override
    public void onRedirect(String src) {
        //store this pic
        Logger.d("mraidNativeFeatureStorePicture " + src);
        if (adLayer.getExistingLayout() != null && adLayer.getExistingLayout().canStorePictures()) {
            storage.savePictureAsync(src);
        }

    }

    @Override
    public void onStorePut(String rawParams, String type) {
        try {
            if (sensorListener.isListening()) {
                sensorListener.setSwipeInterval(rawParams);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setTiltProperties Failed", e);
        }

    }

    @Override
    public boolean resizeView(TellalinMRAIDViewLayout view, int width, int height, int offsetX, int offsetY) {
        // Accepts every resize request without changing the view.
        return true;
    }

    @Override
    public void setState(TellalinMRAIDViewLayout layout, String state) {

    }

    @Override
    public void onStateChange(String url) {
        storage.shareToAnyApp(url);

    }

    @Override
    public void onDismiss(TellalinMRAIDViewLayout view) {
        // Forwarded as the listener's onClose; onFocus also lands here.
        Logger.d("mraidInterstitialShow");
        if (listener != null) {
            this.listener.onClose();
        }
    }

    @Override
    public void onNavigate(String url) {
        storage.shareToWhatsapp(url);
    }

    @Override
    public void animateView(String params, float x, float y, float z) {
        if (adLayer != null && sensorListener.isListening()) {
            Logger.d("tilt detected x: " + x + " y: " + y + "z: " + z);
            adLayer.setAcceleration(x, y, z);
        }
    }

    @Override
    public void onShow(TellalinMRAIDViewLayout view) {
        // onShow is handled exactly like onHide.
        onHide(view);
    }


    @Override
    public void openStore(String src) {
        Logger.d("mraidNativeFeatureOpenIntent " + src);
        if (listener != null) {
            // Delegated to the listener, which chooses the fallback URL before calling
            // openNativeUrl.
            this.listener.showAlert(src);
        }

    }

    @Override
    public void setBrightness(float brightness) {
        // Applies only on devices with a magnetic sensor and while the sensors listen.
        if (adLayer != null && sensorListener.isMagneticAvailable(context.getApplicationContext()) && sensorListener.isListening()) {
            adLayer.setScale(brightness);
        }
    }

    public void setListener(AdEventListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onEventQueued(String rawParams, String type) {
        try {
            if (sensorListener.isListening()) {
                sensorListener.setOrientationInterval(rawParams);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setHeadingProperties Failed", e);
        }
    }

    @Override
    public void onHide(TellalinMRAIDViewLayout view) {

        Logger.d("mraidViewClose");
        // Sensors and the connectivity receiver stop on every call.
        stopSensors();
        // adLayer is nulled together with the dismiss, so the listener is dismissed at most once.
        // Afterwards only null-checked paths such as releaseLayout, loadContent and setVolume
        // still work.
        if (adLayer != null && listener != null) {
            adLayer = null;
            this.listener.onDismiss();
        }
        if(displayMode == 2){

            // Moat tracking stops only when a view is passed.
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
    public void setMediaSource(String rawParams) {
        // send email
        Logger.d("mraidNativeFeatureSendMail " + rawParams);
        storage.sendMail(rawParams);

    }


    public void fetchContent(String url, final String base, final BaseAdCard card) {
        HtmlCardFetcher fetcher = new HtmlCardFetcher(context.getApplicationContext(), url, new HtmlCardFetcher.Callback() {

            @Override
            public void onFailure(Object failReason) {
                // Fetch results arrive as Object and are cast to String. A failure dismisses the
                // ad, and a success goes through loadContent with the same base URL and card.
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
                    listener.onDismiss();
                }
            }


        });
        fetcher.fetch();
    }

    @Override
    public void onFocus(TellalinMRAIDViewLayout view) {
        onDismiss(view);
    }

    @Override
    public void setCustomClose(String rawParams) {
        //sending sms
        Logger.d("mraidNativeFeatureSendSms " + rawParams);
        if (adLayer.getExistingLayout() != null && adLayer.getExistingLayout().canSendSms()) {
            storage.openSms(rawParams);
        }

    }

    @Override
    public void onUnload(TellalinMRAIDViewLayout view) {
        Logger.d("mraidInterstitialLoaded");
        // Order: mark the layout loaded, let the listener start showing, set the feedback button,
        // then start the sensors.
        adLayer.getExistingLayout().onContentLoaded();
        if (listener != null) {
            this.listener.onReady();
        }
        if (displayMode == 3 || displayMode == 2) {
            // show/hide info button based on card feedback data
            int visibility = View.GONE;
            // Without an ad context, or when it has no feedback, the info button stays hidden.
            if (null != adContext && adContext.shouldShowFeedback()) {
                view.showFeedbackView();
                visibility = View.VISIBLE;
            }
            applyStyle("tellalin_tag_trigger_info_button", visibility);
        }
        startSensors();
    }


    public void loadContent(String html, String baseUrl, BaseAdCard adContext) {

        // A load after onHide has cleared adLayer stops the sensors and dismisses instead; the
        // listener must be set by then.
        if (adLayer != null) {
            this.adContext = adContext;
            adLayer.loadAd(baseUrl, html, this, adContext);
            // The launcher and receiver are made fresh on each load. A failed registration is only
            // logged; stopSensors later tries to unregister the receiver anyway and ignores the
            // error.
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
            listener.onDismiss();
        }
    }



    public View getView() {
        // The first call creates the layout; this requires adLayer, so it cannot follow onHide.
        return adLayer.getOrCreateLayout();
    }

    void openNativeUrl(String deeplink, String intentUrl) {
        // Requires loadContent to have run, since storage is created there.
        storage.openIntentUri(deeplink, intentUrl);
    }
}
