package com.tellalin.sdk.adnetworks;

import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/** A source of ads in the SDK's mediation: the SDK's own ad server or another SDK. */
public interface AdNetwork {
    /**
     * TellalinNetwork always answers true.
     */
    boolean isTellalinNetwork();

    void initNetwork(Context context, AdNetworkInfo networkInfo);

    boolean supportsAdConfig(AdConfig adConfig);

    /**
     * TellalinNetwork passes isVerified through unchanged.
     */
    boolean verifyCampaignForAdConfig(AdConfig adConfig, boolean isVerified);

    AdNetworkInfo getAdNetworkInfo();

    boolean isInitialised();

    /** Caches an ad; success carries the ad's virtual-currency amount. */
    void cacheAd(AdConfig adConfig, Callbacks.WithSuccessAndFailure<Double, String> listener);

    boolean isAdCached(AdConfig adConfig);

    /**
     * TellalinNetwork fails this at once, as it serves no banners.
     */
    void loadBannerAd(AdConfig adConfig, BannerUnit bannerUnit, Callbacks.WithSuccessAndFailure<AdCampaign, String> listener);

    void notifyCachingTimeout(AdConfig adConfig);

    /**
     * TellalinNetwork drops the cached campaign here, so a later showAd fails until cacheAd runs
     * again.
     */
    void adClosed(AdConfig adConfig);

    void showAd(AdConfig adConfig, Callbacks.WithOnlyFailure<String> failure);

    void showAdInContainer(AdConfig adConfig, Callbacks.WithSuccessAndFailure<AdCampaign, String> listener);

    void destroyBannerAd(AdConfig adConfig);

    void onBackPressed();

    /**
     * TellalinNetwork gives 0 when nothing is cached for the config.
     */
    double getAdVC(AdConfig adConfig);

    void notifyDataConsentChanged(TellalinAds.ConsentInfo consentInfo);
}
