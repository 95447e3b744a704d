/*
 * Runs the out-stream variant of AdFragment, using the controller, adLayout, adConfig, networkInfo
 * and adCampaign fields it inherits. Playback outcomes pass through onCampaignFinished,
 * onPlaybackFailed and onCampaignRewarded, which act only for AD_TYPE_TELLALIN. These methods and
 * onAdPrepared tell AdManager's delegate helper that the ad was ready, failed, completed or
 * closed. pausePlayback and resumePlayback do nothing while the out-stream play button reports
 * state 3. The first resume starts the video view directly, and later resumes go through the
 * controller.
 */
package com.tellalin.sdk.ads.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.ad.card.VideoControlView;
import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;

/**
 * Out-stream player fragment: it reports lifecycle to AdManager delegates instead of a
 * TellalinAdActivity.
 */
public class OutStreamAdFragment extends AdFragment implements VideoControlView {

    public TellalinAds.OSAds.OSAdsDelegate delegate;
    public TellalinOutStreamAdPlayerLayout playerLayout;
    /**
     * False until the first resumePlayback that passes its guard, which starts the video rather
     * than resuming it; nothing here resets it.
     */
    public boolean hasStarted = false;

    public void onCampaignFinished(AdType adType, boolean isComplete) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                // Playback is paused, the play state set to 3 and the controller detached before
                // AdManager hears of the close.
                controller.pausePlayback();
                controller.setOsPlayState(3);
                controller.onDetach();
                // Without an adConfig the close is not reported and the container stays
                // registered, though playback has already been stopped.
                if (adConfig != null) {
                    AdManager.getInstance().adClosed(adConfig, networkInfo);
                    AdManager.getInstance().removePlayerContainer(adConfig);
                }
                break;

            case AD_TYPE_START_CARD:
                break;

            case AD_TYPE_END_CARD:
                break;
        }
    }

    public void onPlaybackFailed(AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                controller.onDetach();
                // The failure is reported to the delegate helper before the player is torn down.
                AdManager.getInstance().getDelegateHelper().notifyAdFailed(adConfig, "Failed to play ad", networkInfo);
                //Destroy the player
                destroyPlayer();
                break;

            case AD_TYPE_START_CARD:
                break;

            case AD_TYPE_END_CARD:
                break;

        }
    }

    public void pausePlayback() {
        // Needs a player layout and a controller, and skips when the play button already reads
        // state 3. Otherwise the button is set to state 2 and then playback pauses.
        if (playerLayout != null && controller != null && 3 != adLayout.getScreenLayout().getOSPlayButton().getState()) {
            adLayout.getScreenLayout().getOSPlayButton().updateState(2);
            controller.pausePlayback();
        }
    }

    public boolean isPlayerVisible() {
        Rect bottomWindowFrame = new Rect();
        // Counts as visible only if part of the layout is on screen and its full size is at most
        // 1.5 times the visible rectangle on each axis. For example, a layout 600 px high with 400
        // px showing gives 1.5 and passes, while 399 px showing fails.
        return playerLayout != null && playerLayout.getGlobalVisibleRect(bottomWindowFrame) && (float) playerLayout.getHeight() / bottomWindowFrame.height() <= 1.5 && (float) playerLayout.getWidth() / bottomWindowFrame.width() <= 1.5;
    }

    public AdCampaign getCampaign() {
        return adCampaign;
    }

    public void destroyPlayer() {
        if (playerLayout != null) {
            playerLayout.destroyPlayer();
        }
    }

    @Override
    public void onAdClosed(boolean finished) {
        // The superclass handles the close first, then the out-stream teardown in
        // onCampaignFinished runs.
        super.onAdClosed(finished);
        onCampaignFinished(AdType.AD_TYPE_TELLALIN, finished);
    }

    @Override
    public void onAdPrepared() {
        // Instances of WebViewAdFragment skip the ready notification here, but the play state is
        // still set to 1.
        if (this.adConfig != null && !(this instanceof WebViewAdFragment)) {
            AdManager.getInstance().getDelegateHelper().notifyAdReady(this.adConfig, this.networkInfo);
        }
        controller.setOsPlayState(1);
    }

    @Override
    public void onFeedbackReported() {
        AdManager.getInstance().getDelegateHelper().notifyFeedbackReported(adConfig, networkInfo);
        // The player is destroyed before the feedback info is put in its place.
        playerLayout.destroyPlayer();
        playerLayout.setFeedbackInfo();
        Logger.e("User reported feedback");
    }

    @Override
    public void onVideoFailed() {
        super.onVideoFailed();
        onPlaybackFailed(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onVideoCompleted() {
        super.onVideoCompleted();
        // Completion is treated as a reward: onCampaignRewarded hides the controls and reports
        // completion to the delegate helper.
        onCampaignRewarded(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Logger.e("Check outstream gratify should not be done");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the superclass teardown, the layout is hidden if one was set.
        if (adLayout != null)
            adLayout.setVisibility(View.GONE);
    }

    public void resumePlayback() {
        if (playerLayout != null && controller != null && 3 != adLayout.getScreenLayout().getOSPlayButton().getState()) {
            adLayout.getScreenLayout().getOSPlayButton().updateState(1);
            // The first pass through the guard starts the video view, which must be an
            // InterstitialVideoView for the cast to hold. Every later pass resumes through the
            // controller.
            if (hasStarted) {
                controller.resumePlayback();
            } else {
                hasStarted = true;
                ((InterstitialVideoView) adLayout.getTellalinVideoView()).start();
            }
        }
    }

    public void setDelegate(TellalinAds.OSAds.OSAdsDelegate delegate) {
        this.delegate = delegate;
    }

    public void onCampaignRewarded(AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                // Each tagged element is hidden and the screen background turns gray. Only after
                // that is the controller detached and completion reported.
                controller.setOsPlayState(3);
                setElementVisibility("tellalin_tag_clickthrough_button", View.GONE);
                setElementVisibility("tellalin_tag_branding_button", View.GONE);
                setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
                setElementVisibility("tellalin_tag_video_progress_bar", View.GONE);
                setElementVisibility("tellalin_tag_mute_button", View.GONE);
                setElementVisibility("tellalin_tag_tv_total_duration", View.GONE);
                setElementVisibility("tellalin_tag_info_pop_up", View.GONE);
                setElementVisibility("tellalin_tag_trigger_info_button", View.GONE);
                if (adLayout != null)
                    adLayout.getScreenLayout().setBackgroundColor(Color.GRAY);
                controller.onDetach();
                AdManager.getInstance().getDelegateHelper().notifyAdCompleted(this.adConfig, this.networkInfo);
                break;

            case AD_TYPE_START_CARD:
                break;

            case AD_TYPE_END_CARD:
                break;
        }
    }
}
