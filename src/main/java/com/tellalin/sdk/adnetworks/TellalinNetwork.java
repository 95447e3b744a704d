package com.tellalin.sdk.adnetworks;

import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.net.AssetDownloadRequest;
import com.tellalin.sdk.net.CampaignRequest;
import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

/** The SDK's own network: campaigns from the Tellalin ad server, videos cached before they are shown. */
public class TellalinNetwork implements AdNetwork {
    /**
     * One campaign per config, looked up by AdConfig's equals and hashCode; caching again replaces
     * the earlier campaign.
     */
    private final Map<AdConfig, AdCampaign> campaigns = new HashMap<>();
    private Context context;
    private AdNetworkInfo networkInfo;

    @Override
    public boolean isTellalinNetwork() {
        return true;
    }

    @Override
    public void initNetwork(Context ctx, AdNetworkInfo info) {
        // The application context keeps the network from holding on to an activity.
        context = ctx.getApplicationContext();
        networkInfo = info;
    }

    @Override
    public boolean supportsAdConfig(AdConfig adConfig) {
        return adConfig.adFormat != AdFormat.BANNER;
    }

    @Override
    public boolean verifyCampaignForAdConfig(AdConfig adConfig, boolean isVerified) {
        return isVerified;
    }

    @Override
    public AdNetworkInfo getAdNetworkInfo() {
        return networkInfo;
    }

    @Override
    public boolean isInitialised() {
        // False until initNetwork has run; cacheAd before then would build requests with no
        // context.
        return context != null;
    }

    public AdCampaign getCampaign(AdConfig adConfig) {
        return campaigns.get(adConfig);
    }

    @Override
    public void cacheAd(final AdConfig adConfig, final Callbacks.WithSuccessAndFailure<Double, String> listener) {
        new CampaignRequest(context, this, adConfig, new CampaignRequest.CampaignRequestListener() {
            @Override
            public void onCampaignFailed(String message) {
                listener.onFailure(message);
            }

            @Override
            public void onCampaignReceived(Object response) {
                final AdCampaign campaign = (AdCampaign) response;
                String url = campaign.getCampaignFormUrl();
                // Videos are downloaded first; anything else (and in-feed video) plays from its URL.
                if (!FileUtils.isDownloadable(url) || adConfig.outStreamVideoType.getValue() != 0) {
                    cached(adConfig, campaign, listener);
                    return;
                }
                // The file name hashes the trimmed URL with the network name, so the same URL is
                // cached separately per network.
                new AssetDownloadRequest(context, url, AssetFileUtils.getHash(url.trim(), networkInfo.getName()), "",
                        new AssetDownloadRequest.AssetDownloadListener() {
                            @Override
                            public void onProgress(double percentage) {
                            }

                            @Override
                            public void onFailure(Object message) {
                                // A failed video download fails the whole caching; no campaign is
                                // stored.
                                listener.onFailure("video not cached: " + message);
                            }

                            @Override
                            public void onSuccess(Object path) {
                                Logger.d("video cached at " + path);
                                cached(adConfig, campaign, listener);
                            }
                        }).execute();
            }
        }).execute();
    }

    /** Card images are cached one after another first; a card whose image did not come is fetched when shown. */
    private void cached(final AdConfig adConfig, final AdCampaign campaign, final Callbacks.WithSuccessAndFailure<Double, String> listener) {
        for (final AdCard card : campaign.getCards()) {
            // HTML cards (content type 2), cards with a cached path and non-downloadable URLs
            // start no download.
            if (card.getContentType() == 2 || card.getCachedPath(networkInfo) != null || !FileUtils.isDownloadable(card.getContentUrl()))
                continue;
            // The card is marked before its download starts; both callbacks below rescan from the
            // first card.
            card.setCachedPath("");
            new AssetDownloadRequest(context, card.getContentUrl(), AssetFileUtils.getHash(card.getContentUrl().trim(), networkInfo.getName()), "",
                    new AssetDownloadRequest.AssetDownloadListener() {
                        @Override
                        public void onProgress(double percentage) {
                        }

                        @Override
                        public void onFailure(Object message) {
                            Logger.d("card image not cached: " + message);
                            cached(adConfig, campaign, listener);
                        }

                        @Override
                        public void onSuccess(Object path) {
                            card.setCachedPath((String) path);
                            cached(adConfig, campaign, listener);
                        }
                    }).execute();
            // Only one card image downloads at a time; its callback resumes the scan.
            return;
        }
        // Stored only after the scan finds nothing left to start, so isAdCached stays false while
        // card images download.
        campaigns.put(adConfig, campaign);
        listener.onSuccess(campaign.getVc());
    }

    @Override
    public boolean isAdCached(AdConfig adConfig) {
        return campaigns.containsKey(adConfig);
    }

    @Override
    public void loadBannerAd(AdConfig adConfig, BannerUnit bannerUnit, Callbacks.WithSuccessAndFailure<AdCampaign, String> listener) {
        listener.onFailure("banners are not served by " + networkInfo.getName());
    }

    @Override
    public void notifyCachingTimeout(AdConfig adConfig) {
        Logger.d("caching timed out for " + adConfig.toStringForLog());
    }

    @Override
    public void adClosed(AdConfig adConfig) {
        campaigns.remove(adConfig);
    }

    @Override
    public void showAd(AdConfig adConfig, Callbacks.WithOnlyFailure<String> failure) {
        AdCampaign campaign = campaigns.get(adConfig);
        if (campaign == null) {
            failure.onFailure("no campaign cached for " + adConfig.toStringForLog());
            return;
        }
        // The activity receives the campaign itself, not this map, so it stays usable after
        // adClosed removes it here.
        AdManager.getInstance().startAdActivity(adConfig, campaign, networkInfo);
    }

    @Override
    public void showAdInContainer(AdConfig adConfig, Callbacks.WithSuccessAndFailure<AdCampaign, String> listener) {
        AdCampaign campaign = campaigns.get(adConfig);
        if (campaign != null) listener.onSuccess(campaign);
        else listener.onFailure("no campaign cached for " + adConfig.toStringForLog());
    }

    @Override
    public void destroyBannerAd(AdConfig adConfig) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public double getAdVC(AdConfig adConfig) {
        AdCampaign campaign = campaigns.get(adConfig);
        return campaign == null ? 0 : campaign.getVc();
    }

    @Override
    public void notifyDataConsentChanged(TellalinAds.ConsentInfo consentInfo) {
    }
}
