package com.tellalin.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.adnetworks.TellalinNetwork;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.gesture.GestureManager;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.AdServer;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's core: the app's configuration, the networks named by the ad server's configuration
 * (tried in order when caching, each with a time limit), which network cached which ad, showing,
 * and the delegate callbacks.
 */
public class AdManager {
    /**
     * Each network gets this long to answer a cache request before the next one is tried.
     */
    static final long CACHING_TIMEOUT_MS = 60000;
    private static AdManager instance;

    /**
     * Timeouts, the loaded configuration and delegate events all run on the main thread through
     * this handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdNetwork> networks = new ArrayList<>();
    /**
     * Which network cached each config. The entry is removed on close or on a failed show, so the
     * ad must then be cached again.
     */
    private final Map<AdConfig, AdNetwork> cachedBy = new HashMap<>();
    /**
     * Requests made before configuration, each config once, replayed by applyConfig.
     */
    private final List<AdConfig> pending = new ArrayList<>();
    /** Configs being cached now; a second request for one of them waits for the first's answer. */
    private final Set<AdConfig> caching = new HashSet<>();
    private final Map<AdConfig, Fragment> playerContainers = new HashMap<>();
    private final DelegateHelper delegateHelper = new DelegateHelper();
    private Activity activity;
    private String applicationId = "";
    private String securityKey = "";
    private String thirdPartyUserId = "";
    private boolean configured;
    private TellalinAdViewConfig viewConfig = new TellalinAdViewConfig();
    private TellalinAds.ConsentInfo consentInfo = new TellalinAds.ConsentInfo();
    private Callbacks.WithSuccessAndFailure<String, String> igaListener;

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /**
     * Keeps the app's ids and activity; a new app id reads the advertising id and loads its
     * configuration from the ad server.
     */
    public void init(String appId, String secKey, Activity activity) {
        this.activity = activity;
        // With the same ids, only the activity is updated and nothing is reloaded. appId and
        // secKey must be non-null.
        if (appId.equals(applicationId) && secKey.equals(securityKey)) return;
        applicationId = appId;
        securityKey = secKey;
        // Until the new configuration arrives, cacheAd queues requests. pending is kept so they
        // run then.
        configured = false;
        MoatTrackerManager.getInstance().initSdk(activity);
        // The previous app's networks and caches are dropped.
        networks.clear();
        cachedBy.clear();
        caching.clear();
        final String url = AdServer.BASE_URL + "/v1/config?appId=" + FileUtils.encode(appId) + "&securityKey=" + FileUtils.encode(secKey);
        final Store store = Store.getInstance(activity.getApplicationContext());
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read off the main thread, where this call is not allowed. A failure is
                    // logged and loading goes on.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    store.setAdId(info.getId());
                    store.setAdTrackingLimited(info.isLimitAdTrackingEnabled());
                } catch (Throwable t) {
                    Logger.printStackTrace("advertising id not read", t);
                }
                JSONObject config = null;
                try {
                    AdServer.Response response = AdServer.exchange(url, null);
                    // Any non-200 answer or failure leaves config null, and applyConfig then falls
                    // back to the SDK's own network.
                    if (response.code == 200) config = new JSONObject(response.text());
                    else Logger.d("no configuration for app " + applicationId + " (" + response.code + ")");
                } catch (Throwable t) {
                    Logger.printStackTrace("configuration not loaded", t);
                }
                final JSONObject loaded = config;
                // Back to the main thread, so the network lists change on one thread only.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        applyConfig(loaded);
                    }
                });
            }
        });
    }

    /** Settings go to the Store; the networks are built in the order the configuration lists them. */
    void applyConfig(JSONObject config) {
        JSONArray list = config == null ? null : config.optJSONArray("networks");
        // With no network list, only the SDK's own network is built.
        if (list == null || list.length() == 0)
            list = new JSONArray().put(new JSONObject(Map.of("name", AdNetworkInfo.TELLALIN)));
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            Map<String, Object> customData = new HashMap<>();
            JSONObject data = entry.optJSONObject("customData");
            for (Iterator<String> keys = data == null ? null : data.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                // Values become strings, whatever their JSON type.
                customData.put(key, data.optString(key));
            }
            AdNetworkInfo info = new AdNetworkInfo(entry.optString("name"), entry.optString("className", null), customData);
            try {
                // Other networks are made by class name through a public no-argument constructor.
                // A failure skips just that one and keeps the others in order.
                AdNetwork network = info.isTellalinNetwork() ? new TellalinNetwork()
                        : (AdNetwork) Class.forName(info.getClassName()).getDeclaredConstructor().newInstance();
                network.initNetwork(activity, info);
                // A new network starts with the consent current now.
                network.notifyDataConsentChanged(consentInfo);
                networks.add(network);
            } catch (Throwable t) {
                Logger.printStackTrace("network " + info.getName() + " not available", t);
            }
        }
        JSONObject settings = config == null ? null : config.optJSONObject("settings");
        if (settings != null) applySettings(settings);
        // Set before the replay so cacheAd caches instead of queuing again. The list is copied and
        // cleared first.
        configured = true;
        List<AdConfig> waiting = new ArrayList<>(pending);
        pending.clear();
        for (AdConfig adConfig : waiting) cacheAd(adConfig);
    }

    /** Each setting "name" is given to the Store's setName; the gesture library they name is fetched. */
    private void applySettings(JSONObject settings) {
        Store store = Store.getInstance(activity.getApplicationContext());
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key maps to its setter, so "gestureDataZipUrl" calls setGestureDataZipUrl.
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method method : Store.class.getMethods()) {
                // Only one-argument setters count, and every overload with that name is tried.
                if (!method.getName().equals(setter) || method.getParameterTypes().length != 1) continue;
                try {
                    Class<?> type = method.getParameterTypes()[0];
                    // int, long and boolean are read as such. Any other parameter type is given
                    // the string.
                    Object value = type == int.class ? settings.optInt(key) : type == long.class ? settings.optLong(key)
                            : type == boolean.class ? settings.optBoolean(key) : settings.optString(key);
                    method.invoke(store, value);
                } catch (Throwable t) {
                    Logger.printStackTrace("setting " + key + " not applied", t);
                }
            }
        }
        // Fetched after the settings, since the URL comes from them.
        if (DisplayUtils.hasText(store.getGestureDataZipUrl()))
            new GestureManager().loadLibrary(activity.getApplicationContext(), store.getGestureDataZipUrl());
    }

    public void cacheAd(AdConfig adConfig) {
        if (!configured) {
            // Queued once per config until the configuration is applied.
            if (!pending.contains(adConfig)) pending.add(adConfig);
            return;
        }
        AdNetwork cached = cachedBy.get(adConfig);
        // Already cached, so completion is reported again with no new request.
        if (cached != null && cached.isAdCached(adConfig)) {
            delegateHelper.notifyCachingCompleted(adConfig, cached.getAdVC(adConfig));
            return;
        }
        // Already being cached, so there is no second attempt. The first attempt's outcome is the
        // only event reported.
        if (!caching.add(adConfig)) return;
        cacheFrom(adConfig, 0, "no network supports " + adConfig.toStringForLog());
    }

    /** Asks the networks from index on, one at a time, until one caches the ad. */
    private void cacheFrom(final AdConfig adConfig, final int index, String lastError) {
        for (int i = index; i < networks.size(); i++) {
            final AdNetwork network = networks.get(i);
            // Networks that are not initialised, or don't support this config, are passed over.
            if (!network.isInitialised() || !network.supportsAdConfig(adConfig)) continue;
            final int next = i + 1;
            // Whichever of success, failure or timeout comes first wins, and the others are
            // ignored. The flag is held in an array so the callbacks can set it.
            final boolean[] answered = {false};
            final Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    if (answered[0]) return;
                    answered[0] = true;
                    // A late answer from this network is then ignored, even a success.
                    network.notifyCachingTimeout(adConfig);
                    cacheFrom(adConfig, next, "caching timed out");
                }
            };
            main.postDelayed(timeout, CACHING_TIMEOUT_MS);
            network.cacheAd(adConfig, new Callbacks.WithSuccessAndFailure<Double, String>() {
                @Override
                public void onSuccess(Double vc) {
                    if (answered[0]) return;
                    answered[0] = true;
                    main.removeCallbacks(timeout);
                    caching.remove(adConfig);
                    cachedBy.put(adConfig, network);
                    // A null value is reported as 0.
                    delegateHelper.notifyCachingCompleted(adConfig, vc == null ? 0 : vc);
                }

                @Override
                public void onFailure(String message) {
                    if (answered[0]) return;
                    answered[0] = true;
                    main.removeCallbacks(timeout);
                    Logger.d(network.getAdNetworkInfo().getName() + " did not cache: " + message);
                    cacheFrom(adConfig, next, message);
                }
            });
            // One network at a time. The search continues from its callback or timeout.
            return;
        }
        caching.remove(adConfig);
        // No network is left, so the last network's message is reported, or the default when none
        // was tried.
        delegateHelper.notifyCachingFailed(adConfig, lastError);
    }

    public boolean isAdCached(AdConfig adConfig) {
        AdNetwork network = cachedBy.get(adConfig);
        return network != null && network.isAdCached(adConfig);
    }

    public void showAd(final AdConfig adConfig) {
        final AdNetwork network = cachedBy.get(adConfig);
        // Only an ad a network still holds can be shown.
        if (network == null || !network.isAdCached(adConfig)) {
            delegateHelper.notifyFailedToShow(adConfig, "no ad cached for " + adConfig.toStringForLog());
            return;
        }
        // Clears the close guard so this show's close is reported.
        delegateHelper.showing(adConfig);
        network.showAd(adConfig, new Callbacks.WithOnlyFailure<String>() {
            @Override
            public void onFailure(String message) {
                adFailedToShow(adConfig, message, network.getAdNetworkInfo());
            }
        });
    }

    /** Opens the full-screen activity for a campaign of one of the SDK's networks. */
    public void startAdActivity(AdConfig adConfig, AdCampaign campaign, AdNetworkInfo networkInfo) {
        Intent intent = new Intent(activity, TellalinAdActivity.class);
        intent.putExtra(TellalinAdActivity.AD_CAMPAIGN, campaign);
        intent.putExtra(TellalinAdActivity.AD_CONFIG, adConfig);
        intent.putExtra(TellalinAdActivity.AD_NETWORK_INFO, networkInfo);
        activity.startActivity(intent);
    }

    /** The ad has gone: its network forgets it and the delegate hears of the close. */
    public void adClosed(AdConfig adConfig, AdNetworkInfo networkInfo) {
        // The next show of this config needs a new cacheAd.
        AdNetwork network = cachedBy.remove(adConfig);
        if (network != null) network.adClosed(adConfig);
        delegateHelper.notifyAdClosed(adConfig, networkInfo);
    }

    public void adFailedToShow(AdConfig adConfig, String message, AdNetworkInfo networkInfo) {
        Logger.e(message);
        AdNetwork network = cachedBy.remove(adConfig);
        if (network != null) network.adClosed(adConfig);
        delegateHelper.notifyFailedToShow(adConfig, message);
    }

    /** Whether another cached ad plays the same video file. */
    public boolean isVideoInUse(AdCampaign campaign) {
        // Only the SDK's own networks are checked, by campaign form URL. The given campaign object
        // itself is skipped.
        for (Map.Entry<AdConfig, AdNetwork> entry : cachedBy.entrySet()) {
            if (entry.getValue() instanceof TellalinNetwork) {
                AdCampaign other = ((TellalinNetwork) entry.getValue()).getCampaign(entry.getKey());
                if (other != null && other != campaign
                        && String.valueOf(other.getCampaignFormUrl()).equals(campaign.getCampaignFormUrl()))
                    return true;
            }
        }
        return false;
    }

    public void registerPlayerContainer(AdConfig adConfig, Fragment fragment) {
        playerContainers.put(adConfig, fragment);
    }

    /** Takes an out-stream player out of the app's view once its ad is done. */
    public void removePlayerContainer(AdConfig adConfig) {
        Fragment fragment = playerContainers.remove(adConfig);
        // A fragment no longer attached is just forgotten. commitAllowingStateLoss avoids the
        // exception a commit throws after the activity has saved its state.
        if (fragment != null && fragment.getFragmentManager() != null)
            fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public void setIgaListener(Callbacks.WithSuccessAndFailure<String, String> listener) {
        igaListener = listener;
    }

    public void igaAssetsReady(AdConfig adConfig, String assets) {
        // One listener serves all configs, and the config is not passed on.
        if (igaListener != null) igaListener.onSuccess(assets);
    }

    public void igaAssetsFailed(AdConfig adConfig, String message) {
        Logger.d("IGA assets failed for " + adConfig.screenName + ": " + message);
        if (igaListener != null) igaListener.onFailure(message);
    }

    public List<AdNetwork> getNetworks() {
        return networks;
    }

    public DelegateHelper getDelegateHelper() {
        return delegateHelper;
    }

    public Activity getAssignedActivity() {
        return activity;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public void setThirdPartyUserId(String userId) {
        thirdPartyUserId = userId;
    }

    public TellalinAdViewConfig getAdPlayerViewConfig() {
        return viewConfig;
    }

    public void setAdPlayerViewConfig(TellalinAdViewConfig config) {
        if (config != null) viewConfig = config;
    }

    public TellalinAds.ConsentInfo getDataAccessConsent() {
        return consentInfo;
    }

    public void setDataAccessConsent(TellalinAds.ConsentInfo info) {
        if (info == null) return;
        // The caller's own object is stored. Networks built later get it from applyConfig.
        consentInfo = info;
        for (AdNetwork network : networks) network.notifyDataConsentChanged(info);
    }

    /**
     * Reports an ad's events to the app's delegate for its kind of ad (video, interstitial or
     * out-stream), on the main thread; the close is reported once per shown ad.
     */
    public class DelegateHelper {
        /**
         * Configs whose close was reported. showing() clears one, so each shown ad reports one
         * close.
         */
        private final Set<AdConfig> closeReported = new HashSet<>();

        void showing(AdConfig adConfig) {
            closeReported.remove(adConfig);
        }

        private void post(Runnable runnable) {
            main.post(runnable);
        }

        private boolean isOutStream(AdConfig c) {
            return c.outStreamVideoType != OutStreamVideoType.NONE;
        }

        private boolean isVideo(AdConfig c) {
            return c.adFormat == AdFormat.VIDEO;
        }

        /** What one event does to a delegate of one kind. */
        private interface Call<D> {
            void on(D delegate);
        }

        /** Hands the event, on the main thread, to the delegate for c's kind of ad, if that one is set. */
        private void dispatch(final AdConfig c, final Call<TellalinAds.OSAds.OSAdsDelegate> os,
                              final Call<TellalinAds.VideoAd.VideoAdDelegate> video,
                              final Call<TellalinAds.Interstitial.InterstitialDelegate> interstitial) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Delegates are read when the event is delivered, not when it happened.
                    TellalinAds.VideoAd.VideoAdDelegate v = TellalinAds.VideoAd.getDelegate();
                    TellalinAds.Interstitial.InterstitialDelegate i = TellalinAds.Interstitial.getDelegate();
                    // Out-stream wins over format. Anything neither out-stream nor video goes to
                    // the interstitial delegate.
                    if (isOutStream(c)) {
                        // os is null for events with no out-stream form, and those are dropped.
                        if (os != null && TellalinAds.OSAds.getDelegate() != null) os.on(TellalinAds.OSAds.getDelegate());
                    } else if (isVideo(c)) {
                        if (v != null) video.on(v);
                    } else if (i != null) interstitial.on(i);
                }
            });
        }

        void notifyCachingCompleted(final AdConfig c, final double vc) {
            dispatch(c, o -> o.osAdReady(c.screenName), v -> v.videoAdCachingCompleted(c.screenName, c.isRewarded, vc),
                    i -> i.interstitialCachingCompleted(c.screenName, c.isRewarded, vc));
        }

        void notifyCachingFailed(final AdConfig c, final String message) {
            dispatch(c, o -> o.osAdFailed(c.screenName, message), v -> v.videoAdCachingFailed(c.screenName, c.isRewarded, message),
                    i -> i.interstitialCachingFailed(c.screenName, c.isRewarded, message));
        }

        void notifyFailedToShow(final AdConfig c, final String message) {
            dispatch(c, o -> o.osAdFailed(c.screenName, message), v -> v.videoAdFailedToShow(c.screenName, c.isRewarded, message),
                    i -> i.interstitialFailedToShow(c.screenName, c.isRewarded, message));
        }

        public void notifyAdDisplayed(final AdConfig c, AdNetworkInfo info) {
            dispatch(c, o -> o.osAdDisplayed(c.screenName), v -> v.videoAdDisplayed(c.screenName, c.isRewarded),
                    i -> i.interstitialDisplayed(c.screenName, c.isRewarded));
        }

        /** A reward earned from an ad of another network, with the amount it gave. */
        public void adRewarded(AdConfig c, int amount, AdNetworkInfo info) {
            // The int amount reaches the delegate as a double.
            notifyAdGratified(c, amount);
        }

        public void notifyAdGratified(final AdConfig c, final double reward) {
            dispatch(c, null, v -> v.videoAdGratified(c.screenName, c.isRewarded, reward),
                    i -> i.interstitialGratified(c.screenName, c.isRewarded, reward));
        }

        public void notifyAdSkipped(final AdConfig c) {
            dispatch(c, null, v -> v.videoAdSkipped(c.screenName, c.isRewarded),
                    i -> i.interstitialSkipped(c.screenName, c.isRewarded));
        }

        public void notifyAdCompleted(final AdConfig c, AdNetworkInfo info) {
            dispatch(c, o -> o.osAdCompleted(c.screenName), v -> v.videoAdCompleted(c.screenName, c.isRewarded),
                    i -> i.interstitialCompleted(c.screenName, c.isRewarded));
        }

        public void notifyAdClicked(final AdConfig c, AdNetworkInfo info) {
            dispatch(c, o -> o.osAdClicked(c.screenName), v -> v.videoAdClicked(c.screenName, c.isRewarded),
                    i -> i.interstitialClicked(c.screenName, c.isRewarded));
        }

        public void notifyAdClosed(final AdConfig c, AdNetworkInfo info) {
            if (!closeReported.add(c)) return;
            dispatch(c, o -> o.osAdClosed(c.screenName), v -> v.videoAdClosed(c.screenName, c.isRewarded),
                    i -> i.interstitialClosed(c.screenName, c.isRewarded));
        }

        /** An out-stream player is ready to play. */
        public void notifyAdReady(AdConfig c, AdNetworkInfo info) {
            // Reported as caching completed, with a value of 0.
            notifyCachingCompleted(c, 0);
        }

        public void notifyAdFailed(AdConfig c, String message, AdNetworkInfo info) {
            notifyFailedToShow(c, message);
        }

        public void notifyFeedbackReported(final AdConfig c, AdNetworkInfo info) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (TellalinAds.OSAds.getDelegate() != null)
                        TellalinAds.OSAds.getDelegate().osAdFeedbackReported(c.screenName);
                }
            });
        }
    }
}
