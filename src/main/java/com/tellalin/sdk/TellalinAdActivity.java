package com.tellalin.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tellalin.sdk.ads.fragment.AdFragment;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * Full-screen host of an ad: shows the campaign's fragment (and its cards), and turns the
 * fragments' events into the delegate callbacks of the ad's config.
 */
public class TellalinAdActivity extends Activity {
    public static final String AD_CAMPAIGN = "AD_CAMPAIGN";
    public static final String AD_CONFIG = "AD_CONFIG";
    public static final String AD_NETWORK_INFO = "AD_NETWORK_INFO";

    private AdCampaign campaign;
    private AdConfig config;
    private AdNetworkInfo networkInfo;
    private AdType showing = AdType.AD_TYPE_TELLALIN;
    private boolean displayed;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        campaign = (AdCampaign) getIntent().getSerializableExtra(AD_CAMPAIGN);
        config = (AdConfig) getIntent().getSerializableExtra(AD_CONFIG);
        networkInfo = (AdNetworkInfo) getIntent().getSerializableExtra(AD_NETWORK_INFO);
        if (campaign == null || config == null || networkInfo == null) {
            Logger.e("ad activity started without its campaign");
            finish();
            return;
        }
        if (savedInstanceState == null) {
            if (campaign.getCard(1) != null) showCard(AdType.AD_TYPE_START_CARD, false);
            else showFragment(createAdFragment(), AdType.AD_TYPE_TELLALIN, false);
        }
    }

    /** The fragment that plays the campaign's creative. */
    private Fragment createAdFragment() {
        switch (campaign.getCreativeType()) {
            case "mraid":
                return new com.tellalin.sdk.ads.fragment.MraidAdFragment();
            case "vpaid":
                return new com.tellalin.sdk.ads.fragment.VpaidFragment();
            case "vast":
                return new com.tellalin.sdk.ads.fragment.VideoAdFragment();
            case "video":
                if (campaign.is360()) return new com.tellalin.sdk.ads.fragment.Video360AdFragment();
            default:
                return new AdFragment();
        }
    }

    private void showFragment(Fragment fragment, AdType type, boolean isStartCard) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(AD_CAMPAIGN, campaign);
        arguments.putSerializable(AD_CONFIG, config);
        arguments.putSerializable(AD_NETWORK_INFO, networkInfo);
        arguments.putBoolean("is_card_type_start", isStartCard);
        arguments.putBoolean("is_mraid_ad_type_card", type != AdType.AD_TYPE_TELLALIN);
        fragment.setArguments(arguments);
        showing = type;
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /** Shows the campaign's start or end card; without a card for it the ad goes on or closes. */
    public void showCard(AdType type, boolean finished) {
        Fragment card = null;
        com.tellalin.sdk.models.adcampaign.AdCard adCard = campaign.getCard(type == AdType.AD_TYPE_START_CARD ? 1 : 2);
        // content type 2 is an HTML (MRAID) card, anything else an image card
        if (adCard != null) card = adCard.getContentType() == 2
                ? new com.tellalin.sdk.ads.fragment.MraidAdFragment() : new com.tellalin.sdk.ads.fragment.CardAdFragment();
        if (card != null) {
            showFragment(card, type, type == AdType.AD_TYPE_START_CARD);
        } else if (type == AdType.AD_TYPE_START_CARD) {
            showFragment(createAdFragment(), AdType.AD_TYPE_TELLALIN, false);
        } else {
            closeAd();
        }
    }

    private void closeAd() {
        AdManager.getInstance().adClosed(config, networkInfo);
        if (!isFinishing()) finish();
    }

    public Fragment getFragment(int id) {
        return getFragmentManager().findFragmentById(id);
    }

    public void onAdPrepared(AdType type) {
        Logger.d("ad prepared: " + type);
    }

    public void onAdDisplayed(AdType type) {
        if (displayed) return;
        displayed = true;
        AdManager.getInstance().getDelegateHelper().notifyAdDisplayed(config, networkInfo);
    }

    public void onAdPaused(AdType type) {
        Logger.d("ad paused: " + type);
    }

    public void onAdResumed(AdType type) {
        Logger.d("ad resumed: " + type);
    }

    public void onAdStopped(AdType type) {
        Logger.d("ad stopped: " + type);
    }

    public void onPlayerStopped(AdType type) {
        Logger.d("player stopped: " + type);
    }

    public void onPlayerReleased(AdType type) {
        Logger.d("player released: " + type);
    }

    public void onAdGratified(AdType type) {
        AdManager.getInstance().getDelegateHelper().notifyAdGratified(config, campaign.getVc());
    }

    public void onAdSkipped(AdType type) {
        AdManager.getInstance().getDelegateHelper().notifyAdSkipped(config);
    }

    public void onAdCompleted(AdType type) {
        AdManager.getInstance().getDelegateHelper().notifyAdCompleted(config, networkInfo);
    }

    public void onAdFailed(AdType type) {
        AdManager.getInstance().getDelegateHelper().notifyAdFailed(config, "ad could not be played", networkInfo);
    }

    /** The ad's (or a card's) view is done: the end card follows the ad, else the ad closes. */
    public void onAdClosed(AdType type, boolean finished) {
        if (type == AdType.AD_TYPE_TELLALIN && showing == AdType.AD_TYPE_TELLALIN && campaign.getCard(2) != null) {
            showCard(AdType.AD_TYPE_END_CARD, finished);
        } else if (type == AdType.AD_TYPE_START_CARD) {
            showFragment(createAdFragment(), AdType.AD_TYPE_TELLALIN, false);
        } else {
            closeAd();
        }
    }

    /** The player has let go of the ad; the activity ends unless a card is showing. */
    public void onAdFinished(AdType type) {
        if (showing == type && !isFinishing()) closeAd();
    }

    public boolean usesCustomLayout() {
        return false;
    }

    public boolean isOutStream() {
        return config != null && config.outStreamVideoType != OutStreamVideoType.NONE;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The ad's own layouts draw their close buttons; the activity adds none. */
    public boolean hasCloseButton() {
        return false;
    }

    public boolean isCloseButtonOnTop() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /** Focus back on the window (from a click-through's browser) lets the playing video resume. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Fragment fragment = getFragment(android.R.id.content);
        if (hasFocus && fragment instanceof AdFragment && ((AdFragment) fragment).controller != null)
            ((AdFragment) fragment).controller.onWindowFocus();
    }

    @Override
    public void onBackPressed() {
        if (Store.getInstance(this).getBackDisableFlag() == 1) return;
        Fragment fragment = getFragment(android.R.id.content);
        if (fragment instanceof AdFragment && ((AdFragment) fragment).controller != null)
            ((AdFragment) fragment).controller.onViewDetached();
        else
            closeAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getFragment(android.R.id.content);
        if (fragment instanceof com.tellalin.sdk.ads.fragment.MraidAdFragment)
            ((com.tellalin.sdk.ads.fragment.MraidAdFragment) fragment).forwardPermissionResult(requestCode, permissions, grantResults);
    }
}
