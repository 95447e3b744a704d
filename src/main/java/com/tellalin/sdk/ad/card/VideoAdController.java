/*
 * Drives one video ad through the VideoControlView held in controls: it picks the video source,
 * shows and hides named UI elements by tag, pauses and resumes the player, and reports lifecycle
 * events through fireEvent and the video tracker. attachPlayer has to run first, because it stores
 * controls and builds the volume observer that showControls registers and hideControls
 * unregisters. updateControlVisibility, reached from startVideo, captures the system music volume
 * into savedVolume and derives muted. toggleMute and onVolumeChangeds keep these two fields in
 * step, and closeAd writes savedVolume back to the stream. The prepared flag limits the
 * start-of-ad events to runs where it is still false. handleSkipClick sets campaign to null, so
 * later calls follow the null-campaign branches.
 */
package com.tellalin.sdk.ad.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.moat.AnalyticsEvent;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.listeners.VolumeChangeObserver;
import com.tellalin.sdk.models.AdEvent;
import com.tellalin.sdk.models.HotSpot;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.ImageFetcher;
import com.tellalin.sdk.net.NielsenRequest;
import com.tellalin.sdk.userinterface.view.layout.GLPlayerLayout;
import com.tellalin.sdk.utils.CallbackUtils;
import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.utils.CampaignReporter;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.verification.OmidManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoAdController extends VideoAdPresenter {

    /**
     * System music-stream level, captured in updateControlVisibility and refreshed by
     * onVolumeChangeds. toggleMute raises it to at least 3 before unmuting, and closeAd restores
     * the stream to it.
     */
    private int savedVolume;

    /**
     * Created lazily on the first updateControlVisibility call. While it is null, closeAd skips
     * restoring the volume and onVolumeChangeds does nothing.
     */
    private AudioManager audioManager;
    /**
     * Built in attachPlayer and only registered while controls are shown, so system volume changes
     * are followed only between showControls and hideControls.
     */
    private VolumeChangeObserver volumeObserver;
    /**
     * Mirrors the mute state pushed to controls through updateMuteButton; toggleMute and
     * setupVideoExtraActions read it to pick the player volume.
     */
    private boolean muted = false;


    /**
     * Only passes its arguments to VideoAdPresenter; the player is supplied later through
     * attachPlayer.
     */
    public VideoAdController(Context context, AdCampaign campaign, AdNetworkInfo networkInfo, AdConfig viewConfig) {
        super(context, campaign, networkInfo, viewConfig);
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    protected void onTimerTick(long time2) {
        // Progress is only pushed while controls report isPlaying, so ticks in any other state are
        // ignored.
        if (controls.isPlaying()) {
            updateProgress(controls.getPlaybackPosition(), controls.getVideoDuration());
        }
    }

    /**
     * Must run on a thread that has a Looper, because the no-argument Handler constructor binds to
     * the calling thread's looper and throws if there is none. The player is stored before
     * loadCampaignSetup runs.
     */
    public void attachPlayer(VideoControlView _player) {
        controls = _player;
        loadCampaignSetup();
        // The observer is only created here; it starts receiving changes once showControls
        // registers it.
        volumeObserver = new VolumeChangeObserver(new Handler(),
                new VolumeChangeObserver.VolumeChangeListener() {
                    @Override
                    public void onVolumeChanged() {
                        onVolumeChangeds();
                    }
                });
    }

    /**
     * Any value below 100 counts as buffering: it shows the spinner and stops the countdown.
     * Exactly 100 hides the spinner, shows the progress bar and restarts the timer. Values above
     * 100 do nothing. For example, 40 stops the timer, and a later 100 restarts it from
     * getRemainingTime().
     */
    public void onBufferUpdate(int percentage) {
        if (percentage < 100) {
            Logger.d("Buffering Started");
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (percentage == 100) {
            Logger.d("Buffering End");
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            controls.setElementVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
            // The timer resumes from the remaining time the controls report, not from zero.
            startTimer(getRemainingTime(), 3);
        }
    }

    /**
     * Performs the same spinner and timer steps as onBufferUpdate, but keyed on the player's info
     * code instead of a percentage; every other code is ignored.
     */
    public void handleMediaInfo(int what) {
        // 701 / 702: media player buffering start / end
        if (what == 701) {
            Logger.d("Buffering Started");
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (what == 702) {
            Logger.d("Buffering End");
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            controls.setElementVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
            startTimer(getRemainingTime(), 3);
        }
    }

    @Override
    protected void onCountdownFinished() {

    }

    @Override
    public void onActionStarted() {
        // Blocks playback through the controls. onWindowFocus and the skip dialog's decline paths
        // set it back to true.
        controls.setPlaybackAllowed(false);
    }

    @Override
    public void hideControls() {
        // Only stops listening for system volume changes. It pairs with showControls, which
        // registers the same observer.
        context.getContentResolver().unregisterContentObserver(volumeObserver);
    }

    @Override
    public void showControls() {
        // Resumes first, subject to resumePlayback's popup and dialog checks. It then observes
        // Settings.System and its descendant URIs, so onVolumeChangeds runs when system settings
        // change.
        resumePlayback();
        context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, volumeObserver);
    }

    @Override
    public void onViewDetached() {
        // Skips on detach only when the ad is skippable, the skip offset is non-negative, the
        // player has a position and a duration, and the position has reached the offset. The skip
        // offset is in seconds and the position in milliseconds: with a skip of 5, a position of
        // 5000 calls attemptSkip and 4999 does nothing.
        if (isSkippable() && (campaign.getSkip() >= 0) && controls.getPlaybackPosition() > 0
                && controls.getVideoDuration() > 0) {
            if (controls.getPlaybackPosition() >= (campaign.getSkip() * 1000)) {
                attemptSkip();
            }
        }
    }

    @Override
    public void handleClick(View v) {
        // The tag must be a non-null String: a non-String tag fails the cast, and a switch on a
        // null String throws NullPointerException.
        String tag = (String) v.getTag();
        switch (tag) {
            // Toggles between the info popup and the extra actions. Pausing when the popup opens
            // matters because resumePlayback refuses to start while the popup is visible.
            case "tellalin_tag_trigger_info_button":
                if (!controls.isInfoPopupVisible()) {
                    controls.setElementVisibility("tellalin_tag_info_pop_up", View.VISIBLE);
                    controls.setElementVisibility("tellalin_tag_extra_actions", View.GONE);
                    pausePlayback();
                } else {
                    controls.setElementVisibility("tellalin_tag_info_pop_up", View.GONE);
                    controls.setElementVisibility("tellalin_tag_extra_actions", View.VISIBLE);
                    resumePlayback();
                }
                break;
            // The ad surface and the click-through button share this path. With a non-empty URL,
            // the delegate is notified before the in-feed checks run, so it is notified even for
            // clicks those checks drop. CUSTOM_CLICK fires for every click that gets past those
            // early returns, including clicks where the URL is empty.
            case "tellalin_tag_player_container_ad":
            case "tellalin_tag_clickthrough_button":
                try {
                    String url = campaign.getVideoClickUrl();
                    if (DisplayUtils.isNotEmpty(url)) {
                        AdManager.getInstance().getDelegateHelper().notifyAdClicked(getConfig(), getNetworkInfo());
                        Logger.d("url found, opening it...");

                        // For in-feed ads with play state 1, the URL must resolve to an
                        // activity. If nothing can open it, the click is dropped before pause or
                        // any events.
                        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType
                                && (controls.getOsPlayState() == 1) && StringUtils.isValidUrl(url)) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                                if (info != null) {
                                    // Once an activity is found, the in-feed play state moves from
                                    // 1 to 2 through setOsPlayState before the ad is paused and
                                    // opened.
                                    setOsPlayState(2);
                                } else {
                                    Logger.i("No Activity Found to handle URL " + url);
                                    return;
                                }
                            } catch (Throwable th) {
                                Logger.i("No Activity Found to handle URL " + url);
                                return;
                            }
                        }

                        // For in-feed ads with play state 3 the click is tracked but playback
                        // continues, and no click events fire.
                        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType
                                && (controls.getOsPlayState() == 3)) {
                            return;
                        }

                        // Pausing before handleCardClick keeps the video from playing on behind
                        // whatever the URL opens.
                        pausePlayback();
                        handleCardClick(url, AdType.AD_TYPE_TELLALIN);
                        fireEvent(TellalinEvents.VIDEO_EVENT_VIEW_CLICK);
                    }
                    fireEvent(TellalinEvents.VIDEO_EVENT_CUSTOM_CLICK);
                } catch (Throwable e) {
                    Logger.printStackTrace("Failed to open video click url", e);
                }
                break;
            case "tellalin_tag_mute_button":
                toggleMute();
                break;
            case "tellalin_tag_skip_button":
                attemptSkip();
                break;
            case "tellalin_tag_replay_img_view":
                // Replay turns off verification and fires the replay trackers. It also sets
                // isReplay before the campaign is put into the intent, so closeAd and
                // setupVideoExtraActions skip their first-run tracking for it.
                OmidManager.getInstance().setEnabled(false);
                fireReplayTrackers();
                campaign.isReplay = true;
                try {
                    Intent intent = new Intent(context, TellalinAdActivity.class);
                    intent.putExtra("AD_CAMPAIGN", campaign);
                    intent.putExtra("AD_CONFIG", getConfig());
                    intent.putExtra("AD_NETWORK_INFO", networkInfo);
                    // NEW_TASK lets startActivity work from a non-Activity context. SINGLE_TOP
                    // together with CLEAR_TOP brings a running TellalinAdActivity to the front
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (Throwable e) {
                    // A failed launch is reported to AdManager as a show failure with the config
                    // and message, and is not rethrown.
                    AdManager.getInstance().adFailedToShow(
                            getConfig(),
                            "error showing ad: " + getConfig().toStringForLog() + ", message: "
                                    + e.getMessage(),
                            getNetworkInfo());
                    Logger.printStackTrace(e);
                }
                break;
        }

    }

    @Override
    public void closeAd(boolean fromPause) {
        Logger.d("Video Closed");
        if (campaign != null && !campaign.isReplay) {
            MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_STOPPED, controls.getPlaybackPosition());
            MoatTrackerManager.getInstance().getTracker().stopVideoTracking();
        }
        stopTimer();
        if (campaign == null) {
            controls.onAdClosed(fromPause);
        } else {
            if (!networkInfo.isTellalinNetwork()) {
                try {
                    // For non-Tellalin networks, the cached video file is deleted only when no other
                    // ad is still using it.
                    if (!DisplayUtils.isVideoRetained(
                            campaign, networkInfo)) {
                        AssetFileUtils.deleteFile(campaign.getVideoUrl(context, networkInfo.getName()));
                    }
                } catch (Throwable th) {
                    Logger.printStackTrace("Close Failed Non Tellalin", th);
                }
            } else {
                // Partial gratification needs a user who has not been gratified yet, a non-empty
                // message and a positive time. The time is in seconds and the position in
                // milliseconds: with a time of 15, a position of 15400 divides to 15 and
                // gratifies, while 14999 gives 14 and does not.
                if (!campaign.isGratified() && DisplayUtils.isNotEmpty(campaign.getGratificationMessage())) {
                    if (campaign.getGratificationTime() > 0) {
                        int currentSeconds = controls.getPlaybackPosition() / 1000;
                        if (currentSeconds >= campaign.getGratificationTime()) {
                            Logger.d("Gratify user for watching only " + campaign.getGratificationTime());
                            gratifyUser();
                        } else {
                            Logger.d("Not Gratifying. User watched " + controls.getPlaybackPosition() + " seconds out of " + campaign.getGratificationTime());
                        }
                    }
                }
            }
            // Only ads whose outStreamVideoType is NONE fire CLOSE here; out-stream types close
            // without that event.
            if (OutStreamVideoType.NONE == getConfig().outStreamVideoType) {
                fireEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
            }

            if (audioManager != null) {
                // Puts the music stream back to savedVolume, which is the captured level or the
                // one toggleMute raised. Flag 0 means the system volume UI is not shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }

            controls.onAdClosed(fromPause);
            if (fromPause) {
                controls.onFinish();
            }
            Logger.d("Video Closed");
        }
    }

    @Override
    public View createView() {
        screenLayout = new GLPlayerLayout(context);
        return screenLayout;
    }

    @Override
    public void startVideo() {
        if (!prepared) {
            fireEvent(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        }
        try {
            // An in-feed ad whose campaign was already cleared goes straight to handleSkipClick,
            // which at that point can only hide the spinner.
            if (campaign == null && OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType) {
                handleSkipClick();
                return;
            }
            updateControlVisibility();

            if (isVideoCached) {
                String videoUrl = campaign.getVideoUrl(context.getApplicationContext(), networkInfo.getName());
                Logger.d("videoUrl: " + videoUrl);
                File file = new File(videoUrl);
                // A cached file that no longer exists ends the ad instead of playing it. adClosed
                // is sent only when CallbackUtils.isCallbackEnabled(campaign, 2) holds.
                if (!file.exists()) {
                    Logger.d("Video File does not exist");
                    fireEvent(TellalinEvents.VIDEO_EVENT_FILE_ERROR);
                    closeAd(false);
                    if (CallbackUtils.isCallbackEnabled(campaign, 2)) {
                        AdManager.getInstance().adClosed(getConfig(), networkInfo);
                    }
                } else {
                    Uri videoUri = Uri.parse(videoUrl);
                    controls.setVideoUri(videoUri);
                }
            } else {
                Uri videoUri = Uri.parse(campaign.getCampaignFormUrl());
                controls.setVideoUri(videoUri);
            }
            // Trackers are sent off the main thread and only for the Tellalin network.
            if (networkInfo.isTellalinNetwork()) {
                // Copied into a final local so the background task reports this campaign even if
                // the field is later set to null.
                final AdCampaign shownCampaign = campaign;
                DisplayUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        CampaignReporter.report(context, shownCampaign);
                    }
                });
            }
        } catch (IOException e) {
            Logger.printStackTrace("Video Player Initialization Failed !", e);
            Logger.d("Cannot play this Ad");
            handleSkipClick();
        } catch (Throwable th) {
            Logger.printStackTrace("getVideoURL Failed !", th);
            fireEvent(TellalinEvents.VIDEO_EVENT_FILE_ERROR);
            // An in-feed ad that was streaming may still show its buffering spinner, so the
            // spinner is hidden before the ad closes.
            if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType && !isVideoCached) {
                Logger.d("Error. Hide Buffering Dialog.");
                controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            }
            closeAd(false);
            if (CallbackUtils.isCallbackEnabled(campaign, 2)) {
                AdManager.getInstance().adClosed(getConfig(), networkInfo);
            }
        }
    }

    @Override
    public void onWindowFocus() {
        // Lifts the block set by onActionStarted or by the skip dialog; it does not restart the
        // player itself.
        controls.setPlaybackAllowed(true);
    }

    @Override
    public void resumePlayback() {
        // Starting is refused while the info popup or the skip dialog is visible, so focus or show
        // events cannot override those pauses.
        if (controls.isInfoPopupVisible()) {
            return;
        }
        if (skipDialog != null && skipDialog.isShowing()) {
            return;
        }
        controls.startPlayer();

        // For streamed ads, the spinner is hidden only if the player reports playing right after
        // startPlayer.
        if (!isVideoCached && controls.isPlaying()) {
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        }
    }

    @Override
    public void pausePlayback() {
        // PAUSE fires only when the player was actually playing, so repeated calls send no
        // duplicate events.
        if (controls.isPlaying()) {
            controls.pausePlayer();
            fireEvent(TellalinEvents.VIDEO_EVENT_PAUSE);
        }
    }

    private void toggleMute() {
        // Flips muted and keeps the player volume, the mute button, the tracker and the system
        // volume in step. Unmuting raises savedVolume to at least 3 and writes it to the music
        // stream: a saved 0 becomes 3, and a saved 7 stays 7. Muting only silences the player and
        // leaves the system volume as it is. Failures are caught and logged.
        try {
            if (muted) {
                Logger.d("UnMute The Player");

                fireEvent(TellalinEvents.VIDEO_EVENT_UNMUTE);
                controls.setPlayerVolume(1, 1);

                if (savedVolume < 3) {
                    savedVolume = 3;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

                muted = false;
                controls.updateMuteButton(false);
                MoatTrackerManager.
                        getInstance().getTracker().
                        setPlayerVolume(false);
            } else {
                Logger.d("Mute The Player");

                fireEvent(TellalinEvents.VIDEO_EVENT_MUTE);
                controls.setPlayerVolume(0, 0);
                muted = true;
                controls.updateMuteButton(true);

                MoatTrackerManager.
                        getInstance().getTracker().
                        setPlayerVolume(true);
            }
        } catch (Throwable th) {
            Logger.e("Mute Failed");
        }
    }

    @Override
    void updateControlVisibility() {
        // Reads the system volume only on the first call, while audioManager is still null: a
        // level of 0 starts muted, and any other level starts unmuted. When the config has audio
        // disabled, muted is forced on every call, overriding that reading. The click-through
        // button is visible only when the click URL is valid.
        super.updateControlVisibility();

        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (savedVolume == 0) {
                muted = true;
                controls.updateMuteButton(true);
            } else {
                muted = false;
                controls.updateMuteButton(false);
            }
        }

        if (!viewConfig.isAudioEnabled()) {
            muted = true;
            controls.updateMuteButton(true);
        }
        if (StringUtils.isValidUrl(campaign.getVideoClickUrl())) {
            controls.setElementVisibility("tellalin_tag_clickthrough_button", View.VISIBLE);
        } else {
            controls.setElementVisibility("tellalin_tag_clickthrough_button", View.GONE);
        }
    }

    public void setupVideoExtraActions() {
        // Runs when the player is prepared. It resumes playback, then applies muted to the player
        // volume. While prepared is false, it also fires impression, start, loaded, creative-view
        // and both viewable events. For a non-replay campaign, it sends the measurement request
        // when the campaign has one and tells controls the video started.
        if (!prepared) {
            // The tracker's start event is sent before resumePlayback, carrying the position at
            // that moment.
            MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_START, controls.getPlaybackPosition());
        }
        resumePlayback();
        if (!prepared) {
            fireEvent(TellalinEvents.VIDEO_EVENT_IMPRESSION);
            fireEvent(TellalinEvents.VIDEO_EVENT_START);
            fireEvent(TellalinEvents.VIDEO_EVENT_LOADED);
            fireEvent(TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW);
            fireEvent(TellalinEvents.VIDEO_EVENT_PUBLISHER_VIEWABLE_IMPRESSION);
            fireEvent(TellalinEvents.VIDEO_EVENT_VENDOR_VIEWABLE_IMPRESSION);

        }
        if (!isVideoCached) {
            Logger.d("Prepared. Hide Buffering Dialog.");
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            controls.setElementVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
        }
        // The player volume follows muted on every prepare, whether muted came from the system
        // volume, the config or toggleMute.
        if (muted) {
            controls.setPlayerVolume(0, 0);
        } else {
            controls.setPlayerVolume(1, 1);
        }

        if (!prepared && !campaign.isReplay) {
            if (campaign.getNielsenInfo() != null) {
                NielsenRequest nielsenTracker = new NielsenRequest(context.getApplicationContext(), campaign.getNielsenInfo());
                nielsenTracker.send();
            }

            controls.onVideoStarted();
        }
        // Set only after every first-run check, so each !prepared test above sees the same value.
        prepared = true;
        // The progress bar maximum is set on every prepare from the controls' duration reading.
        screenLayout.getScreenLayout().getTellalinVideoProgressBar().setMax(controls.getVideoDuration());
    }

    public void setupPlayerControls() {
        // Handles completion. NONE-type ads are gratified first. COMPLETE fires and controls are
        // notified for every type. NONE-type ads in video replay mode switch the layout to a
        // replay screen where only the replay and skip views stay visible. Every NONE-type ad then
        // closes.
        if (OutStreamVideoType.NONE == getConfig().outStreamVideoType) {
            gratifyUser();
        }
        fireEvent(TellalinEvents.VIDEO_EVENT_COMPLETE);
        controls.onVideoCompleted();
        if (OutStreamVideoType.NONE == getConfig().outStreamVideoType) {
            if (campaign.getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_VIDEO) {
                screenLayout.getScreenLayout().getImgViewReplay().setVisibility(View.VISIBLE);
                screenLayout.getScreenLayout().getTellalinSkipButton().setVisibility(View.VISIBLE);
                screenLayout.getScreenLayout().getTellalinAudioStateButton().setVisibility(View.GONE);
                screenLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setVisibility(View.GONE);
                screenLayout.getScreenLayout().getTellalinSkipText().setVisibility(View.GONE);
                screenLayout.getScreenLayout().getTellalinClickThroughView().setVisibility(View.GONE);
                screenLayout.getScreenLayout().getTellalinIncentText().setVisibility(View.GONE);
                screenLayout.getScreenLayout().getTellalinVideoAction().setVisibility(View.GONE);
                screenLayout.getScreenLayout().getTellalinVideoProgressBar().setVisibility(View.GONE);
                screenLayout.getScreenLayout().getImgIcon360().setVisibility(View.GONE);
            }

            closeAd(false);
        }
    }

    public void handleSkipClick() {
        // Handles a playback failure. It hides the streaming spinner. For a live campaign, it also
        // reports the error in the background, fires PLAY_ERROR, closes NONE-type ads, tells
        // controls the video failed and clears campaign. A second call finds campaign null and
        // only hides the spinner.
        if (!isVideoCached) {
            Logger.d("Error. Hide Buffering Dialog.");
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        }
        if (campaign != null) {
            // Error reporting runs on a background thread; events and closing run on the calling
            // thread. campaign is nulled at the end, so later calls take the null-campaign paths.
            final AdCampaign failedCampaign = campaign;
            DisplayUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.reportPlaybackError(
                            context.getApplicationContext(),
                            failedCampaign,
                            failedCampaign.getOfferId(),
                            networkInfo);
                }
            });
            fireEvent(TellalinEvents.VIDEO_EVENT_PLAY_ERROR);
            if (OutStreamVideoType.NONE == getConfig().outStreamVideoType) {
                closeAd(false);
                if (CallbackUtils.isCallbackEnabled(campaign, 2)) {
                    AdManager.getInstance().adClosed(getConfig(), networkInfo);
                }
            }
            controls.onVideoFailed();
            // Cleared last, because closeAd and the callback check above still read campaign.
            campaign = null;
        }
    }

    private void attemptSkip() {
        // Order: completed ads close directly; non-rewarded ads skip without asking; rewarded
        // replays close silently. Only first-run rewarded ads can ask for confirmation.
        if (controls.isCompleted()) {
            campaign.isClosed = true;
            closeAd(false);
        } else if (!getConfig().isRewarded) {
            campaign.isClosed = true;
            controls.onFinish();
            fireEvent(TellalinEvents.VIDEO_EVENT_SKIP);
            closeAd(false);
        } else {
            if (campaign.isReplay) {
                campaign.isClosed = true;
                closeAd(false);
                controls.onFinish();
                if (CallbackUtils.isCallbackEnabled(campaign, 2)) {
                    AdManager.getInstance().adClosed(getConfig(), networkInfo);
                }
                return;
            }
            // A first-run rewarded ad that is not skippable ignores the skip request completely.
            if (!isSkippable()) {
                Logger.d("Ad cannot be skipped");
                return;
            }
            if (shouldConfirmSkip()) {
                // Playback is paused while the dialog is open, and resumePlayback stays blocked
                // while the dialog shows.
                controls.pausePlayer();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Each text falls back from the Store value to the config value to a built-in
                // default, moving on whenever the current value fails DisplayUtils.isNotEmpty.
                String message = Store.getInstance(context.getApplicationContext()).getSkipConfirmMessage();
                if (!DisplayUtils.isNotEmpty(message)) {
                    message = viewConfig.getSkipConfirmMessage();
                    if (!DisplayUtils.isNotEmpty(message)) {
                        message = "Skipping this video will earn you NO rewards. Are you sure?";
                    }
                }
                builder.setMessage(message);

                String yes = Store.getInstance(context.getApplicationContext()).getSkipConfirmYesLabel();
                if (!DisplayUtils.isNotEmpty(yes)) {
                    yes = viewConfig.getSkipConfirmYesLabel();
                    if (!DisplayUtils.isNotEmpty(yes)) {
                        yes = "Yes";
                    }
                }

                String no = Store.getInstance(context.getApplicationContext()).getSkipConfirmNoLabel();
                if (!DisplayUtils.isNotEmpty(no)) {
                    no = viewConfig.getSkipConfirmNoLabel();
                    if (!DisplayUtils.isNotEmpty(no)) {
                        no = "No";
                    }
                }
                // Confirming fires SKIP, reports the skip to the tracker with the current
                // position, dismisses the dialog, closes the ad and finishes the controls.
                // adClosed follows under the same callback check as the other close paths.
                builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("video skip confirmed!");
                        fireEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                        MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_SKIPPED, controls.getPlaybackPosition());
                        skipDialog.dismiss();
                        closeAd(false);
                        controls.onFinish();
                        if (CallbackUtils.isCallbackEnabled(campaign, 2)) {
                            AdManager.getInstance().adClosed(getConfig(), networkInfo);
                        }
                    }
                });
                // Declining or cancelling lifts the playback block and then resumes. The back key
                // still cancels, because only outside touches are turned off below.
                builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Logger.d("video skip rejected! resuming video...");
                        controls.setPlaybackAllowed(true);
                        resumePlayback();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                        Logger.d("video skip rejected! resuming video...");
                        controls.setPlaybackAllowed(true);
                        resumePlayback();
                    }
                });
                // On versions below this level, only the button and cancel listeners resume
                // playback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (skipDialog.isShowing()) {
                                dialog.dismiss();
                                Logger.d("video skip rejected! resuming video...");
                                controls.setPlaybackAllowed(true);
                                resumePlayback();
                            }
                        }
                    });
                }
                skipDialog = builder.create();
                // Outside touches do not cancel, so the user must pick a button or press back.
                skipDialog.setCanceledOnTouchOutside(false);

                // Playback is blocked before the dialog shows, and each decline path lifts the
                // block again.
                controls.setPlaybackAllowed(false);
                skipDialog.show();
            } else {
                // A rewarded, skippable ad that needs no confirmation skips at once, with the same
                // events and close order as a confirmed skip.
                fireEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_SKIPPED, controls.getPlaybackPosition());
                closeAd(false);
                controls.onFinish();
                if (CallbackUtils.isCallbackEnabled(campaign, 2)) {
                    AdManager.getInstance().adClosed(getConfig(), networkInfo);
                }
            }
        }
    }

    private long getRemainingTime() {
        // Also stores the result in the inherited currentTime. onBufferUpdate and handleMediaInfo
        // restart the timer from the returned value.
        long position = controls.getPlaybackPosition();
        long duration = controls.getVideoDuration();
        // Remaining time is the duration minus the position; for example, 30000 minus 12000 gives
        // 18000.
        currentTime = duration - position;
        return currentTime;
    }

    public void initRotationListener() {
        // Starts one image fetch per hotspot in the campaign list. Each loaded image becomes an
        // AdEvent carrying the hotspot's x, y and id plus the campaign's video height and width,
        // and is added to controls. A failed fetch is logged and that hotspot is not added.
        List<HotSpot> hotspotData = campaign.getHotspotList();
        // The size is read once before the loop and kept in finals, so every AdEvent carries the
        // same video height and width.
        final double height = campaign.getVideoHeight();
        final double width = campaign.getVideoWidth();

        for (final HotSpot hotSpot : hotspotData) {
            String url = hotSpot.getUrl();
            ImageFetcher loader = new ImageFetcher(context.getApplicationContext(), url, new ImageFetcher.Callback() {
                @Override
                public void onSuccess(Object data) {
                    onBitmapLoaded((Bitmap) data);
                }

                public void onBitmapLoaded(Bitmap bMap) {
                    AdEvent adEvent = new AdEvent();
                    adEvent.setX(hotSpot.getX());
                    adEvent.setY(hotSpot.getY());
                    adEvent.setId(hotSpot.getId());
                    adEvent.setBitmap(bMap);
                    adEvent.setHeight(height);
                    adEvent.setWidth(width);
                    controls.addHotspot(adEvent);
                }

                @Override
                public void onFailure(String errMessage) {
                    Logger.e("HotSpot Error = " + errMessage);
                }
            });
            loader.fetch();
        }
    }

    public void onVolumeChangeds() {
        // Called by the volume observer. It rereads the music volume into savedVolume and matches
        // the player, muted and the button to it: any level above 0 unmutes and 0 mutes. A
        // reported change at a level above 0 therefore undoes a mute made with toggleMute. It does
        // nothing before updateControlVisibility has created audioManager, and exceptions are
        // logged.
        try {
            if (audioManager != null) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Logger.i("Audio Current value " + savedVolume);
                if (savedVolume > 0) {
                    Logger.d("UnMute The Player");
                    controls.setPlayerVolume(1, 1);
                    muted = false;
                    controls.updateMuteButton(false);
                } else if (savedVolume == 0) {
                    Logger.d("Mute The Player");
                    controls.setPlayerVolume(0, 0);
                    muted = true;
                    controls.updateMuteButton(true);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace("Setting observer failed", e);
        }
    }

}
