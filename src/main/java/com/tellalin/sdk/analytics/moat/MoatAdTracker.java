/*
 * Wraps the Moat measurement SDK so one campaign's video player and web views can be tracked, with
 * every SDK call caught and only logged. The constructor marks the object initialized only when a
 * campaign is given, the SDK classes load and the campaign has a partner id; the other methods act
 * on the SDK only after that. Video calls follow an order: prepareVideoTracking builds the
 * tracker, startVideoTracking starts it and sets videoTrackingActive, events and volume go through
 * only while that flag is set, and stopVideoTracking clears it. Web view trackers are created by
 * the start methods and begun by the resume methods; banner trackers are returned for the caller
 * to keep and pass back.
 */
package com.tellalin.sdk.analytics.moat;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.DisplayUtils;

import com.moat.analytics.mobile.tellalin.MoatAdEvent;
import com.moat.analytics.mobile.tellalin.MoatAdEventType;
import com.moat.analytics.mobile.tellalin.MoatAnalytics;
import com.moat.analytics.mobile.tellalin.MoatFactory;
import com.moat.analytics.mobile.tellalin.MoatOptions;
import com.moat.analytics.mobile.tellalin.ReactiveVideoTracker;
import com.moat.analytics.mobile.tellalin.ReactiveVideoTrackerPlugin;
import com.moat.analytics.mobile.tellalin.TrackerListener;
import com.moat.analytics.mobile.tellalin.VideoTrackerListener;
import com.moat.analytics.mobile.tellalin.WebAdTracker;

public class MoatAdTracker {
    /**
     * Created when initialization succeeds; builds both the video tracker and every web view
     * tracker.
     */
    private MoatFactory moatFactory;
    /**
     * Built anew by prepareVideoTracking and null until then, in which case startVideoTracking
     * does nothing.
     */
    private ReactiveVideoTracker videoTracker;
    /**
     * Holds only the latest non-banner web view tracker; banner trackers are held by the caller
     * instead.
     */
    private WebAdTracker webViewTracker;
    /**
     * Read by MoatTrackerManager to decide whether to build a fresh tracker; set true once the
     * factory exists, even when MoatAnalytics was not started for lack of an activity.
     */
    public boolean initialized      = false;
    /**
     * True only between a start whose trackVideoAd() returned true and a stop whose SDK calls all
     * succeeded; it gates events, volume and stop.
     */
    private boolean videoTrackingActive;

    public MoatAdTracker(AdCampaign campaign) {
        initMoat(campaign);
    }

    /**
     * Any throw, including one from the SDK during start, happens before initialized is set, so it
     * stays false and later calls are skipped.
     */
    private void initMoat(AdCampaign campaign) {
        if (campaign == null) return;
        try {
            if (isMoatAvailable()) {
                if (DisplayUtils.isNotEmpty(campaign.getMoatPartnerId())) {
                    Logger.i("Moat Initializing with partner Id " + campaign.getMoatPartnerId());
                    MoatOptions moatOptions = new MoatOptions();
                    moatOptions.loggingEnabled = Logger.getShouldLog();
                    // Moat is started with the assigned activity's application; without an
                    // activity, start is skipped and an error logged, yet the factory is still
                    // created below.
                    if (AdManager.getInstance().getAssignedActivity() != null) {
                        MoatAnalytics.getInstance().start(
                            moatOptions, AdManager.getInstance().getAssignedActivity().getApplication());
                    } else {
                        Logger.e("Could not start MOAT as activity not set");
                    }
                    moatFactory = MoatFactory.create();
                    initialized = true;
                }
            }
        } catch (Throwable error) {
            Logger.printStackTrace("Moat Tracker Init Failed", error);
        }
    }

    // Checks via reflection that the Moat SDK and its dependencies are on the classpath.
    private boolean isMoatAvailable() {
        // message is updated before each group of checks, so the logged error names the group that
        // failed to load; any Throwable counts as unavailable.
        String message = "MOAT SDK Not Available !";
        try {
            Class.forName("com.moat.analytics.mobile.tellalin.MoatFactory");
            Class.forName("com.moat.analytics.mobile.tellalin.ReactiveVideoTracker");
            Class.forName("com.moat.analytics.mobile.tellalin.WebAdTracker");
            Class.forName("com.moat.analytics.mobile.tellalin.ReactiveVideoTrackerPlugin");
            Class.forName("com.moat.analytics.mobile.tellalin.MoatAnalytics");
            Class.forName("com.moat.analytics.mobile.tellalin.MoatOptions");
            Class.forName("com.moat.analytics.mobile.tellalin.MoatAdEvent");
            Class.forName("com.moat.analytics.mobile.tellalin.MoatAdEventType");
            message = "MOAT SDK dependent v4 SDK Not Available !";
            // getDeclaredMethod throws when checkSelfPermission(Context, String) is absent, so a
            // support library lacking it also counts as missing.
            Class permission_class = Class.forName("android.support.v4.content.ContextCompat");
            if (permission_class != null) {
                permission_class.getDeclaredMethod(
                    "checkSelfPermission", Context.class, String.class);
            }
            message = "MOAT SDK dependent play services Not Available !";
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (Throwable error) {
            Logger.e(message);
        }
        return false;
    }

    public void stopVideoTracking() {
        if (initialized) {
            if (videoTrackingActive) {
                Logger.i("Moat VideoAd stopTracking");
                try {
                    // The flag is cleared only after all three calls succeed; if one throws,
                    // tracking stays marked active and a later stop runs them again.
                    videoTracker.stopTracking();
                    videoTracker.removeListener();
                    videoTracker.removeVideoListener();
                    videoTrackingActive = false;
                } catch (Throwable error) {
                    Logger.printStackTrace("Moat stopTracking Failed", error);
                }
            }
        }
    }

    public void startVideoTracking(Context context, View videoView, AdCampaign campaign, int duration) {
        if (campaign == null) return;
        // A replayed campaign is never tracked; clearing the flag here also turns events, volume
        // and stop into no-ops for the replay.
        if (campaign.isReplay) {
            videoTrackingActive = false;
            return;
        }
        if (initialized) {
            if (DisplayUtils.isNotEmpty(campaign.getMoatPartnerId())) {
                // A second start while tracking is active is ignored, so the running session is
                // not restarted.
                if (!videoTrackingActive) {
                    // videoTracker comes from prepareVideoTracking; without that call, start is
                    // skipped without any log.
                    if (videoTracker != null) {
                        try {
                            // The listener is registered before trackVideoAd() so start or failure
                            // callbacks raised during start are logged.
                            videoTracker.setListener(new TrackerListener() {
                                @Override
                                public void onTrackingStopped(String s) {
                                    Logger.i("Moat VideoAd onTrackingStopped: " + s);
                                }

                                @Override
                                public void onTrackingStarted(String s) {
                                    Logger.i("Moat VideoAd onTrackingStarted: " + s);
                                }

                                @Override
                                public void onTrackingFailedToStart(String s) {
                                    Logger.i("Moat VideoAd onTrackingFailedToStart: " + s);
                                }
                            });
                            // The active flag takes trackVideoAd()'s result, so a failed start leaves
                            // events, volume and stop calls suppressed.
                            videoTrackingActive = videoTracker.trackVideoAd(
                                campaign.getMoatAdIds(), duration, videoView);
                            // The video listener only logs each reported event type and ignores
                            // null types.
                            videoTracker.setVideoListener(new VideoTrackerListener() {
                                @Override
                                public void onVideoEventReported(MoatAdEventType b) {
                                    if (b != null) {
                                        Logger.i("Moat VideoAd onVideoEventReported: " + b.toString());
                                    }
                                }
                            });
                            Logger.d("Moat VideoAd Tracking : " + videoTrackingActive);
                        } catch (Throwable error) {
                            Logger.printStackTrace("Moat VideoAd Tracker Failed", error);
                        }
                    }
                }
            }
        }
    }

    /**
     * Events are dropped unless tracking is active and a context is given; the context must be a
     * TellalinAdActivity or the cast throws and is only logged.
     */
    public void dispatchVideoEvent(final Context context, AnalyticsEvent analyticsEvent, int duration) {
        if (initialized && videoTrackingActive) {
            MoatAdEvent event = null;
            switch (analyticsEvent) {
                case AD_EVT_FIRST_QUARTILE:
                    event = new MoatAdEvent(
                        MoatAdEventType.AD_EVT_FIRST_QUARTILE, Integer.valueOf(duration));
                    break;

                case AD_EVT_MID_POINT:
                    event = new MoatAdEvent(
                        MoatAdEventType.AD_EVT_MID_POINT, Integer.valueOf(duration));
                    break;

                case AD_EVT_THIRD_QUARTILE:
                    event = new MoatAdEvent(
                        MoatAdEventType.AD_EVT_THIRD_QUARTILE, Integer.valueOf(duration));
                    break;

                case AD_EVT_COMPLETE:
                    // For completion only, a duration of -1 is sent as Integer.MIN_VALUE; any
                    // other value, such as 30000, passes through unchanged.
                    int finalDuration = ((duration == -1) ? Integer.MIN_VALUE : duration);
                    event = new MoatAdEvent(
                        MoatAdEventType.AD_EVT_COMPLETE, Integer.valueOf(finalDuration));
                    break;

                case AD_EVT_PAUSED:
                    event = new MoatAdEvent(
                        MoatAdEventType.AD_EVT_PAUSED, Integer.valueOf(duration));
                    break;

                case AD_EVT_PLAYING:
                    event = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING,
                        Integer.valueOf(duration));
                    break;

                case AD_EVT_START:
                    event = new MoatAdEvent(
                        MoatAdEventType.AD_EVT_START, Integer.valueOf(duration));
                    break;

                case AD_EVT_STOPPED:
                    event = new MoatAdEvent(
                        MoatAdEventType.AD_EVT_STOPPED, Integer.valueOf(duration));
                    break;

                case AD_EVT_SKIPPED:
                    event = new MoatAdEvent(
                        MoatAdEventType.AD_EVT_SKIPPED, Integer.valueOf(duration));
                    break;

                // Values with no Moat counterpart leave event null, so nothing is logged or
                // dispatched.
                default:
                    break;
            }
            if (event != null) {
                Logger.i("Moat VideoAd dispatchEvent " + analyticsEvent);
                // A null context drops the event even though it was built and logged above.
                if (context != null) {
                    // The SDK call is posted to the activity's UI thread, so it runs after this
                    // method returns and catches its own errors; the outer catch covers only the
                    // cast and the post.
                    try {
                        final MoatAdEvent finalEvent = event;
                        ((TellalinAdActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    videoTracker.dispatchEvent(finalEvent);
                                } catch (Throwable error) {
                                    Logger.printStackTrace("Moat dispatchEvent Failed", error);
                                }
                            }
                        });
                    } catch (Throwable error) {
                        Logger.printStackTrace("Moat dispatchEvent Failed", error);
                    }
                }
            }
        }
    }

    public void startWebViewTracking(WebView webview, AdCampaign campaign) {
        if (initialized) {
            // campaign must be non-null here, since its partner id is read before any try.
            if (DisplayUtils.isNotEmpty(campaign.getMoatPartnerId())) {
                try {
                    Logger.i("Moat WebViewAd Event");
                    // Each call replaces the stored tracker; tracking begins only when
                    // resumeWebViewTracking calls startTracking on it.
                    webViewTracker = moatFactory.createWebAdTracker(webview);
                    webViewTracker.setListener(new TrackerListener() {
                        @Override
                        public void onTrackingStopped(String s) {
                            Logger.i("Moat WebViewAd onTrackingStopped: " + s);
                        }

                        @Override
                        public void onTrackingStarted(String s) {
                            Logger.i("Moat WebViewAd onTrackingStarted: " + s);
                        }

                        @Override
                        public void onTrackingFailedToStart(String s) {
                            Logger.i("Moat WebViewAd onTrackingFailedToStart: " + s);
                        }
                    });
                } catch (Throwable error) {
                    Logger.printStackTrace("Moat WebViewAd Tracker Failed", error);
                }
            }
        }
    }

    /**
     * Stops a tracker the caller got from startBannerWebViewTracking; a null tracker is ignored.
     */
    public void stopBannerWebViewTracking(WebAdTracker bannerWebViewTracker) {
        if (initialized) {
            if (bannerWebViewTracker != null) {
                Logger.i("Moat Banner WebViewAd Stop Tracking");
                try {
                    bannerWebViewTracker.stopTracking();
                    bannerWebViewTracker.removeListener();
                } catch (Throwable error) {
                    Logger.printStackTrace("Moat Banner stopWebViewAdTracking Failed", error);
                }
            }
        }
    }

    public void prepareVideoTracking(AdCampaign campaign) {
        if (campaign == null) return;
        // Replays get no tracker, matching startVideoTracking, which clears the active flag for
        // them.
        if (campaign.isReplay) return;

        if (initialized) {
            if (DisplayUtils.isNotEmpty(campaign.getMoatPartnerId())) {
                // Skipped while tracking is active so the running tracker is not replaced;
                // otherwise each call builds a new plugin tracker from the partner id and drops
                // any earlier one.
                if (!videoTrackingActive) {
                    try {
                        Logger.i("Moat VideoAd Prepared Event");
                        videoTracker = moatFactory.createCustomTracker(new ReactiveVideoTrackerPlugin(campaign.getMoatPartnerId()));
                    } catch (Throwable error) {
                        Logger.printStackTrace("Moat VideoAd Tracker Failed", error);
                    }
                }
            }
        }
    }

    public void setPlayerVolume(boolean isMuted) {
        if (initialized) {
            if (videoTrackingActive) {
                // Both volume levels come from constants on the event class; muted picks
                // VOLUME_MUTED, otherwise VOLUME_UNMUTED.
                double volume = MoatAdEvent.VOLUME_UNMUTED;
                if (isMuted) {
                    volume = MoatAdEvent.VOLUME_MUTED;
                }
                Logger.i("Moat VideoAd setPlayerVolume");
                try {
                    videoTracker.setPlayerVolume(volume);
                } catch (Throwable error) {
                    Logger.printStackTrace("Moat setPlayerVolume Failed", error);
                }
            }
        }
    }

    /**
     * Returns null when not initialized, when the campaign has no partner id, or when building the
     * tracker or its listener throws; otherwise an unstarted tracker the caller passes to
     * resumeBannerWebViewTracking to begin. campaign must be non-null.
     */
    public WebAdTracker startBannerWebViewTracking(WebView webview, AdCampaign campaign) {
        WebAdTracker customBannerWebViewTracker = null;
        if (initialized) {
            if (DisplayUtils.isNotEmpty(campaign.getMoatPartnerId())) {
                try {
                    Logger.i("Moat Banner WebViewAd Event");
                    customBannerWebViewTracker = moatFactory.createWebAdTracker(webview);
                    customBannerWebViewTracker.setListener(new TrackerListener() {
                        @Override
                        public void onTrackingStopped(String s) {
                            Logger.i("Moat Banner WebViewAd onTrackingStopped: " + s);
                        }

                        @Override
                        public void onTrackingStarted(String s) {
                            Logger.i("Moat Banner WebViewAd onTrackingStarted: " + s);
                        }

                        @Override
                        public void onTrackingFailedToStart(String s) {
                            Logger.i("Moat Banner WebViewAd onTrackingFailedToStart: " + s);
                        }
                    });
                } catch (Throwable error) {
                    Logger.printStackTrace("Moat WebViewAd Tracker Failed", error);
                    // Reset so a tracker whose listener failed to attach is not handed back.
                    customBannerWebViewTracker = null;
                }
            }
        }
        return customBannerWebViewTracker;
    }

    public void stopWebViewTracking() {
        if (initialized) {
            // The reference is kept after stopping, so a later resumeWebViewTracking still reaches
            // the same tracker.
            if (webViewTracker != null) {
                Logger.i("Moat WebViewAd stop tracking");
                try {
                    webViewTracker.stopTracking();
                    webViewTracker.removeListener();
                } catch (Throwable error) {
                    Logger.printStackTrace("Moat stopWebViewAdTracking Failed", error);
                }
            }
        }
    }

    public void resumeBannerWebViewTracking(WebAdTracker bannerWebViewTracker) {
        if (initialized) {
            // Starts a tracker returned by startBannerWebViewTracking; null, as returned on any
            // failure there, is ignored.
            if (bannerWebViewTracker != null) {
                Logger.i("Moat Banner WebViewAd start tracking");
                try {
                    bannerWebViewTracker.startTracking();
                    Logger.d("Moat Banner WebViewAd Tracking : Started");
                } catch (Throwable error) {
                    Logger.printStackTrace("Moat Banner WebViewAd Tracker Failed", error);
                }
            }
        }
    }

    public void resumeWebViewTracking() {
        if (initialized) {
            // Null until startWebViewTracking has run, so resuming earlier does nothing.
            if (webViewTracker != null) {
                Logger.i("Moat WebViewAd Start tracking");
                try {
                    webViewTracker.startTracking();
                    Logger.d("Moat WebViewAd Tracking : Started");
                } catch (Throwable error) {
                    Logger.printStackTrace("Moat WebViewAd Tracker Failed", error);
                }
            }
        }
    }
}
