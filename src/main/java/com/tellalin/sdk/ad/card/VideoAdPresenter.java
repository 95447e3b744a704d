/*
 * Runs one video ad card. It connects an InterstitialVideoView and a VideoControlView to an
 * AdCampaign, starts playback from a cached file or a streamed URL, and reacts to the player's
 * prepared, buffering, pause, resume, completion and error callbacks. The expected call order is
 * createView, which builds the layout and registers this presenter with the video view, then
 * attachControls, which stores the controls and player and loads the skip and cache settings, then
 * startVideo. Timer ticks feed updateProgress, which refreshes the skip and reward texts and fires
 * quartile and offset trackers. closeAd releases popups and web views, may grant a partial reward,
 * sends close trackers and reports the close to the controls.
 */
package com.tellalin.sdk.ad.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.moat.AnalyticsEvent;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.enums.PlayerState;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.listeners.VideoViewListener;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.NielsenRequest;
import com.tellalin.sdk.playback.PlaybackHooks;
import com.tellalin.sdk.playback.PlayerController;
import com.tellalin.sdk.userinterface.view.layout.BaseAdLayout;
import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebView;
import com.tellalin.sdk.utils.AppUtils;
import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.utils.CallbackUtils;
import com.tellalin.sdk.utils.CampaignReporter;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.ExtraActionUtils;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.verification.OmidManager;
import com.tellalin.support.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the PlayerController for playback hooks and as the VideoViewListener that the video
 * view created in createView calls back into, so the player's state changes arrive here.
 */
public class VideoAdPresenter extends BaseAdCard implements PlayerController, VideoViewListener {
    /**
     * Static, so the playback-status log is shared by every presenter in the process; it is
     * cleared when controls are attached for a new ad.
     */
    private static StringBuilder playbackStatus = new StringBuilder();
    /**
     * Set only in attachControls. Most callbacks dereference it without a null check, so
     * attachControls must run before playback starts.
     */
    private InterstitialVideoView videoView;
    /**
     * Created in createView. Its video view is the same InterstitialVideoView that receives this
     * presenter as listener and presenter.
     */
    protected BaseAdLayout screenLayout;
    VideoControlView controls;
    /**
     * Set only by initRotationListener, so it stays null for 360 campaigns. onVideoPrepared then
     * skips the PlaybackHooks onAdEvent call.
     */
    private PlayerController selfListener;
    private RotationListener rotationListener;
    /**
     * Number of quartiles already reported, from 0 to 3. updateProgress raises it by one per
     * reported quartile, and replay resets it to 0.
     */
    private byte quartileCount = 0;
    /**
     * The skip confirmation dialog. resumePlayback refuses to play while it is showing.
     */
    Dialog skipDialog = null;
    /**
     * False until the first onVideoPrepared. It limits the impression, start and play-button
     * events to the first preparation, so a later re-prepare does not send them again.
     */
    boolean prepared = false;
    /**
     * Set by loadCampaignSetup. It decides whether startVideo plays the local file or streams the
     * URL, and whether the buffering spinner is shown and hidden.
     */
    boolean isVideoCached = false;

    public VideoAdPresenter(Context context, AdCampaign campaign, AdNetworkInfo networkInfo, AdConfig config) {
        super(context, campaign, networkInfo, config);
    }

    /**
     * Milliseconds still to play. The value is also stored in the inherited currentTime field.
     * Example: a duration of 30000 and a position of 12000 give 18000.
     */
    private long getRemainingDuration() {
        currentTime = videoView.getDuration() - videoView.getCurrentPosition();
        return currentTime;
    }

    /**
     * Appends a one-character status and a comma. It skips the status when it equals the last
     * entry, found as the character just before the trailing comma. Example: with "1,0," an
     * appended "0" changes nothing, while "1" gives "1,0,1,".
     */
    private void appendPlaybackStatus(String status) {
        if (playbackStatus.length() > 0 && playbackStatus.charAt(playbackStatus.length() - 1)
                == ',' && status.equals(playbackStatus.substring(playbackStatus.length() - 2, playbackStatus.length() - 1))) {
            return;
        }
        playbackStatus.append(status).append(',');
    }

    /**
     * Sets up the OmidManager session on the layout's video view, its subviews and the campaign's
     * measurement providers. It then sends loaded (with skippability and skip offset), start (with
     * the duration and a fixed volume of 1) and the fullscreen player state, in that order.
     */
    private void reportPlaybackStarted() {
        OmidManager.getInstance().setUpNativeVideoAd(screenLayout.getTellalinVideoView(), campaign.getMeasurementProviderModelList(), screenLayout.getSubViews());
        Map<String, Object> data = new HashMap<>();
        data.put("is_skippable", isSkippable());
        data.put("skip_offset", campaign.getSkip());
        OmidManager.getInstance().trackVideoEvent("loaded", data);

        Map<String, Object> data1 = new HashMap<>();
        data1.put("duration",videoView.getDuration());
        data1.put("volume",1);
        OmidManager.getInstance().trackVideoEvent("start", data1);

        Map<String, Object> data2 = new HashMap<>();
        data2.put("playerStateChange","player_state_fullscreen");
        OmidManager.getInstance().trackVideoEvent("playerStateChange", data2);
    }

    /**
     * Replaces every occurrence of the placeholder with the value's string form. Example: "skip in
     * ## seconds", "##" and 5 give "skip in 5 seconds". format must not be null.
     */
    private static String replacePlaceholder(String format, String placeholder, Object value) {
        if (format.contains(placeholder))
            format = format.replace(placeholder, String.valueOf(value));
        return format;
    }

    /**
     * Sends offset trackers only for VIDEO_EVENT_PROGRESS, and nothing on a replay. Trackers with
     * a null offset or an offset of -1000 are ignored. Each other tracker is sent once, when the
     * position in milliseconds reaches its offset, and is then marked fired. Example: with offset
     * 5000, a tick at 4800 sends nothing, a tick at 5100 sends it, and later ticks skip it.
     */
    private void fireProgressTrackers(int currentTime, TellalinEvents event) {
        if (campaign.isReplay)
            return;
        if (trackers == null)
            return;
        List<Tracker> trackerList = trackers.get(event.getDescription());
        if (trackerList == null || trackerList.isEmpty())
            return;
        List<Tracker> firedTrackers = new ArrayList<>();
        if (event == TellalinEvents.VIDEO_EVENT_PROGRESS) {
            for (int i = 0; i < trackerList.size(); i++) {
                Tracker tracker = trackerList.get(i);
                if (tracker == null)
                    continue;
                if(tracker.getOffset() == null)
                    continue;
                if (tracker.getOffset() == -1000)
                    continue;
                if (!tracker.isFired() && currentTime >= tracker.getOffset().intValue()) {
                    tracker = trackers.get(event.getDescription()).get(i);
                    tracker.setFired(true);
                    firedTrackers.add(tracker);
                }
            }
            // Every tracker that became due on this tick goes out in one batch. The batch may be
            // empty.
            sendTrackers(firedTrackers);
        }
    }

    /**
     * Default size for an extra-action icon when the creative gives no usable size: 30 dp square
     * on devices reported as "PHONE" and 48 dp otherwise, with 5 dp side margins and a 2 dp bottom
     * margin.
     */
    private void applyIconLayoutParams(RelativeLayout layout) {
        LinearLayout.LayoutParams iconLayoutParams;
        if (AppUtils.getDeviceType(context.getApplicationContext()).equalsIgnoreCase("PHONE")) {
            iconLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 30),
                    DisplayUtils.dpToPx(context, 30));
        } else {
            iconLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 48),
                    DisplayUtils.dpToPx(context, 48));
        }
        iconLayoutParams.setMargins(DisplayUtils.dpToPx(context, 5), 0, DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2));
        layout.setLayoutParams(iconLayoutParams);
    }

    /**
     * Fills one extra-action web view and hands it to the controls. It returns without attaching
     * anything when the creative or its action URL is missing.
     */
    private void setupExtraActionView(final AdCreative creative, final AdWebView extraActionView, final RelativeLayout relativeLayout) {
        if (creative == null || !StringUtils.isNotEmpty(creative.getActionUrl())) {
            Logger.e("Action url is wrong");
            return;
        }

        if (StringUtils.isNotEmpty(creative.getActionUrl())) {
            // HTML content whose action value is not a valid URL is treated as inline markup.
            // Everything else is loaded as an address.
            if (creative.getContentType().contains("html") && !URLUtil.isValidUrl(creative.getActionUrl())) {
                extraActionView.loadData(creative.getActionUrl(), "text/html", "UTF-8");
            } else {
                extraActionView.loadUrl(creative.getActionUrl());
            }
            // Keeping the web view on the creative lets closeAd release it later.
            creative.setWebView(extraActionView);
            controls.attachControls(relativeLayout, creative);
            // On finger-up the tap counts as an action click and goes through handleCardClick with
            // the creative's click URL. Any exception is only logged.
            extraActionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            DisplayUtils.onActionClicked(context.getApplicationContext(), creative);
                            handleCardClick(creative.getClickUrl(), AdType.AD_TYPE_TELLALIN);
                        }
                    } catch (Exception ex) {
                        Logger.printStackTrace("Could not open video action", ex);
                    }
                    // Returning false leaves the touch unconsumed, so the web view still handles
                    // it itself.
                    return false;
                }
            });
        }
    }

    /**
     * Only called from attachControls, for campaigns that are not 360.
     */
    private void initRotationListener() {
        selfListener = this;
        rotationListener = new RotationListener(context);
        rotationListener.enable();
    }

    /**
     * Builds one container per extra-action creative. It does nothing when there are none, or when
     * the controls already hold video actions, so a repeated startVideo does not add them twice.
     */
    private void setupVideoExtraActions() {
        if (campaign.getVideoExtraActions() == null || campaign.getVideoExtraActions().size() < 1 || controls.hasVideoActions())
            return;

        for (AdCreative creative : campaign.getVideoExtraActions()) {
            final RelativeLayout relativeLayout = new RelativeLayout(context);

            final AdWebView extraActionView = new AdWebView(context);
            relativeLayout.addView(extraActionView);

            // Width, height and numeric positions are parsed as pixel integers. X accepts "Left",
            // "Right", a number or empty, and Y accepts "top", "bottom", a number or empty.
            // Example: width "120", height "60" and X "Right" give a 120x60 box aligned to the
            // parent's right.
            if (StringUtils.isNotEmpty(creative.getHeight()) && StringUtils.isNotEmpty(creative.getWidth())) {
                try {
                    int width = Integer.parseInt(creative.getWidth());
                    int height = Integer.parseInt(creative.getHeight());
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
                    relativeLayout.setLayoutParams(rlp);

                    if ("Left".equalsIgnoreCase(creative.getPositionX())) {
                        relativeLayout.setX(0);
                    } else if ("Right".equalsIgnoreCase(creative.getPositionX())) {
                        // The rule is added after setLayoutParams, but on the same params object,
                        // so it still takes effect at the next layout pass.
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else if (StringUtils.isNotEmpty(creative.getPositionX())) {
                        relativeLayout.setX(Integer.parseInt(creative.getPositionX()));
                    } else {
                        relativeLayout.setX(0);
                    }

                    if ("top".equalsIgnoreCase(creative.getPositionY())) {
                        relativeLayout.setY(0);
                    } else if ("bottom".equalsIgnoreCase(creative.getPositionY())) {
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    } else if (StringUtils.isNotEmpty(creative.getPositionY())) {
                        relativeLayout.setY(Integer.parseInt(creative.getPositionY()));
                    } else {
                        relativeLayout.setY(0);
                    }
                } catch (Throwable t) {
                    Logger.printStackTrace("Could not parse icon width: " + creative.getWidth() + " height : " + creative.getHeight(), t);
                    creative.setWidth("");
                    creative.setHeight("");
                    applyIconLayoutParams(relativeLayout);
                }
            } else {
                applyIconLayoutParams(relativeLayout);
            }
            setupExtraActionView(creative, extraActionView, relativeLayout);
        }
    }

    /**
     * Must run after createView and attachControls, since it touches both the layout and the
     * player. The clickthrough button is hidden when the campaign has no video click URL.
     */
    private void setupPlayerControls() {
        setupVideoExtraActions();
        screenLayout.getScreenLayout().getTellalinAudioStateButton().setChecked(viewConfig.isAudioEnabled());
        videoView.setMuted(viewConfig.isAudioEnabled());
        controls.setElementVisibility("tellalin_tag_clickthrough_button",
                StringUtils.isNotEmpty(campaign.getVideoClickUrl()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Completed ads and non-rewarded ads close straight away. A replay closes without sending a
     * skip event. A rewarded first play needs skippability and may show a confirmation dialog.
     */
    private void handleSkipClick() {

        // A completed video closes without any skip trackers.
        if (controls.isCompleted()) {
            campaign.isClosed = true;
            closeAd(false);
        } else {

            // Non-rewarded ads skip at once. They send skip trackers to the tracker list,
            // MoatTrackerManager and OmidManager, then close, and report adClosed when callback 2
            // is enabled for the campaign.
            if (!getConfig().isRewarded) {
                campaign.isClosed = true;
                controls.onFinish();
                fireEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_SKIPPED, videoView.getCurrentPosition());
                OmidManager.getInstance().trackVideoEvent("skipped", null);
                closeAd(false);
                if (CallbackUtils.isCallbackEnabled(campaign, 2))
                    AdManager.getInstance().adClosed(getConfig(), networkInfo);
            } else if (campaign.isReplay) {
                campaign.isClosed = true;
                closeAd(false);
                controls.onFinish();
                if (CallbackUtils.isCallbackEnabled(campaign, 2))
                    AdManager.getInstance().adClosed(getConfig(), networkInfo);
            } else {
                // A rewarded first play with no skip time only logs, so the button does nothing.
                if (!isSkippable()) {

                    Logger.d("Ad cannot be skipped");
                } else {
                    if (shouldConfirmSkip()) {

                        // Playback pauses before the dialog is built, so the video does not run
                        // behind the question.
                        if (videoView != null)
                            videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        // Each dialog text is looked up in order: the Store value, then the view
                        // config, then a built-in default. The empty if branches below keep the
                        // earlier value when it has text.
                        String message = Store.getInstance(context.getApplicationContext()).getSkipConfirmMessage();
                        if (DisplayUtils.hasText(message)) {
                            alertDialogBuilder.setMessage(message);
                        } else {
                            message = viewConfig.getSkipConfirmMessage();
                            if (DisplayUtils.hasText(message)) {
                                alertDialogBuilder.setMessage(message);
                            } else {
                                alertDialogBuilder.setMessage("Skipping this video will earn you NO rewards. Are you sure?");
                            }
                        }

                        String positiveLabel = Store.getInstance(context.getApplicationContext()).getSkipConfirmYesLabel();
                        if (DisplayUtils.hasText(positiveLabel)) {
                        } else {
                            positiveLabel = viewConfig.getSkipConfirmYesLabel();
                            if (DisplayUtils.hasText(positiveLabel)) {
                            } else {
                                positiveLabel = "Yes";
                            }
                        }
                        String negativeLabel = Store.getInstance(context.getApplicationContext()).getSkipConfirmNoLabel();
                        if (DisplayUtils.hasText(negativeLabel)) {
                        } else {
                            negativeLabel = viewConfig.getSkipConfirmNoLabel();
                            if (DisplayUtils.hasText(negativeLabel)) {
                            } else {
                                negativeLabel = "No";
                            }
                        }

                        // Confirming sends the same skip events as a direct skip, dismisses the
                        // dialog and closes the ad.
                        alertDialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Logger.d("video skip confirmed!");
                                fireEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                                MoatTrackerManager.getInstance().getTracker().
                                        dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_SKIPPED, videoView.getCurrentPosition());
                                OmidManager.getInstance().trackVideoEvent("skipped", null);
                                skipDialog.dismiss();
                                closeAd(false);
                                controls.onFinish();
                                if (CallbackUtils.isCallbackEnabled(campaign, 2))
                                    AdManager.getInstance().adClosed(getConfig(), networkInfo);
                            }
                        });

                        // Declining resumes the video. resumePlayback still applies its own
                        // blocking checks.
                        alertDialogBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                                Logger.d("video skip rejected! resuming video...");
                                videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);
                                resumePlayback();
                            }
                        });

                        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.cancel();
                                Logger.d("video skip rejected! resuming video...");
                                videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);

                                resumePlayback();
                            }
                        });

                        // AlertDialog.Builder.setOnDismissListener exists only from API level 17,
                        // so older devices rely on the button and cancel listeners.
                        if (Build.VERSION.SDK_INT >= 17) {
                            alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (skipDialog.isShowing()) {
                                        dialog.dismiss();
                                        Logger.d("video skip rejected! resuming video...");
                                        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);
                                        resumePlayback();
                                    }
                                }
                            });
                        }

                        skipDialog = alertDialogBuilder.create();
                        // A tap outside the dialog does not cancel it. Back still cancels it,
                        // which the cancel listener turns into a resume.
                        skipDialog.setCanceledOnTouchOutside(false);


                        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);

                        skipDialog.show();
                    } else {
                        // Rewarded but no confirmation needed, because of the Store setting or
                        // because the gratification time has passed: skip directly.
                        fireEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                        MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_SKIPPED, videoView.getCurrentPosition());
                        closeAd(false);
                        controls.onFinish();
                        if (CallbackUtils.isCallbackEnabled(campaign, 2))
                            AdManager.getInstance().adClosed(getConfig(), networkInfo);

                    }

                }

            }
        }

    }

    public void resumePlayback() {

        // Playback is not resumed while any of these blocking conditions holds: the info popup
        // over the video, an active gesture listener, an in-feed player not in state 1, the skip
        // dialog showing, or playback not allowed.
        if (controls.isInfoPopupVisible())
            return;
        if (progressListener != null && progressListener.isActive())
            return;

        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType && controls.getOsPlayState() != 1)
            return;
        if (skipDialog != null && skipDialog.isShowing())
            return;
        if (!controls.isPlaybackAllowed())
            return;

        // Reached only when none of the blocking conditions apply.
        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);

        // For streamed video the spinner is hidden as soon as the player reports it is playing.
        if (!isVideoCached && videoView.isPlaying())
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
    }


    /**
     * Pauses when the player is playing or when play has been requested but is not yet running,
     * for example before preparation. The PAUSE trackers are sent only in that case, so repeated
     * calls do not send them again.
     */
    public void pausePlayback() {
        if (videoView.isPlaying() || videoView.getVideoPlayerState() == PlayerState.VIDEO_PLAYER_PLAY) {
            videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
            fireEvent(TellalinEvents.VIDEO_EVENT_PAUSE);
        }
    }

    @Override
    public void hideControls() {
        pausePlayback();
    }

    @Override
    public void showControls() {
        resumePlayback();
    }

    /**
     * Re-enables playback after onActionStarted blocked it. It sets the play state directly,
     * without the checks in resumePlayback.
     */
    public void onWindowFocus() {
        controls.setPlaybackAllowed(true);
        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);
    }


    public void onAttach() {
    }

    /**
     * Tells the PlaybackHooks listener that the ad is complete, stops orientation tracking,
     * suspends the player and ends the OmidManager session.
     */
    public void onDetach() {
        if (PlaybackHooks.listener != null)
            PlaybackHooks.listener.onComplete();
        if (rotationListener != null)
            rotationListener.disable();
        videoView.suspend();
        OmidManager.getInstance().destroySession();
    }

    /**
     * The position is read from the video view, and progress advances only while it is playing, so
     * pauses and buffering freeze the countdowns.
     */
    @Override
    protected void onTimerTick(long remaining) {
        if (videoView.isPlaying()) {
            int timeWatched = videoView.getCurrentPosition();
            updateProgress(timeWatched, videoView.getDuration());
            if (progressListener != null) {
                progressListener.checkGesture(timeWatched);
            }
        }
    }

    /**
     * Sends the campaign's trackers for the event. It sends nothing on a replay or when no
     * trackers are listed.
     */
    @Override
    protected void fireEvent(TellalinEvents eventType) {
        if (campaign.isReplay)
            return;
        if (trackers == null)
            return;

        List<Tracker> eventList = trackers.get(eventType.getDescription());
        if (eventList == null || eventList.isEmpty())
            return;
        // Close trackers get the playback log substituted for [VIDEO_PLAYBACK_STATUS], including
        // its trailing comma. Example: a log of "1,0," turns "s=[VIDEO_PLAYBACK_STATUS]" into
        // "s=1,0,". The rewritten URL is stored on the tracker, so the placeholder is gone after
        // the first substitution.
        if (eventType == TellalinEvents.VIDEO_EVENT_CLOSE) {
            Tracker trackerObj;
            for (int i = 0; i < eventList.size(); i++) {
                trackerObj = eventList.get(i);
                if (trackerObj!=null&&DisplayUtils.hasText(trackerObj.getUrl())) {
                    String url = trackerObj.getUrl().trim();
                    if (url.contains("[VIDEO_PLAYBACK_STATUS]")) {
                        url = url.replace("[VIDEO_PLAYBACK_STATUS]", playbackStatus);
                        trackerObj.setUrl(url);
                        eventList.set(i, trackerObj);
                    }
                }
            }
            sendTrackers(eventList);
        } else {
            sendTrackers(eventList);
        }
    }

    @Override
    protected void onCountdownFinished() {

    }

    /**
     * Blocks resumePlayback until onWindowFocus allows playback again.
     */
    @Override
    public void onActionStarted() {
        controls.setPlaybackAllowed(false);
        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
    }

    /**
     * Normalises the skip time in seconds. -1 becomes 0 (no skip). 0 takes the view config default
     * when skipping is allowed and the default is positive. A positive value is kept. Example:
     * skip 0, skipping allowed and a default of 5 give 5.
     */
    void loadCampaignSetup() {
        if (campaign.getSkip() != -1) {
            if (campaign.getSkip() == 0) {
                if (viewConfig.getShouldAllowSkip() && viewConfig.getDefaultSkipTime() > 0) {
                    campaign.setSkip(viewConfig.getDefaultSkipTime());
                    Logger.d("video skip time is set to default skip time: " + campaign.getSkip());
                } else {
                    Logger.d("Skip is disabled");
                }
            } else {
                Logger.d("video skip time is set to skip time: " + campaign.getSkip());
            }

        } else {
            campaign.setSkip(0);
            Logger.d("Skip is disabled");
        }

        // If the cache lookup throws, isVideoCached stays false and the video is streamed.
        try {
            isVideoCached = AssetFileUtils.isFileCached(context.getApplicationContext(), campaign.getCampaignFormUrl().trim(), networkInfo.getName(), AssetFileUtils.getCacheType());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        // fireEvent and fireProgressTrackers read tracker lists from this map.
        trackers = campaign.getTrackers();
    }

    /**
     * Skippable only when the normalised skip time in seconds is positive.
     */
    boolean isSkippable() {
        return campaign != null && campaign.getSkip() > 0;
    }

    /**
     * The Store setting decides whether to confirm: -1 never confirms. 1 always confirms, unless a
     * gratification message exists and its time in whole seconds has been watched. Any other value
     * applies the same gratification check and then requires a rewarded ad and the view config
     * flag. Example: time 15 and position 16200 ms give 16 ≥ 15, so no dialog. Any error returns
     * false.
     */
    boolean shouldConfirmSkip() {
        try {
            int val = Store.getInstance(context.getApplicationContext()).getSkipConfirmShowDialog();
            switch (val) {
                case -1:
                    return false;
                case 1:

                    if (DisplayUtils.hasText(campaign.getGratificationMessage()) && campaign.getGratificationTime() > 0 && videoView != null) {
                        if (videoView.getCurrentPosition() / 1000 >= campaign.getGratificationTime())
                            return false;
                    }
                    return true;
                default:
                    if (DisplayUtils.hasText(campaign.getGratificationMessage()) && campaign.getGratificationTime() > 0 && videoView != null) {
                        if (videoView.getCurrentPosition() / 1000 >= campaign.getGratificationTime())
                            return false;
                    }
                    return getConfig().isRewarded && viewConfig.getShouldSkipConfirm();
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
            return false;
        }
    }


    /**
     * Starts the countdown timer with the remaining milliseconds. If this fails, the activity
     * switches to the end card.
     */
    @Override
    public void onPlaybackStarted() {
        try {
            startTimer(videoView.getDuration() - videoView.getCurrentPosition(), 3);
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        } catch (Throwable e) {
            Logger.printStackTrace(e);
            ((TellalinAdActivity) context).showCard(AdType.AD_TYPE_END_CARD, false);
        }
    }

    /**
     * Buffering start hides progress by stopping the timer. Buffering end restarts the timer from
     * the remaining duration, so ticks do not count time spent buffering.
     */
    @Override
    public void onInfo(int what) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Logger.d("Buffering Started");
            OmidManager.getInstance().trackVideoEvent("bufferStart", null);
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Logger.d("Buffering End");
            OmidManager.getInstance().trackVideoEvent("bufferFinish", null);
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            controls.setElementVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
            long current = getRemainingDuration();
            startTimer(current, 3);
        }
    }


    /**
     * Stops the player and the timer, then reports the failure in the background. The error
     * trackers, the close for full-screen ads and the controls' failure notice run on the UI
     * thread.
     */
    @Override
    public void onPlaybackError(String message) {
        videoView.suspend();
        stopTimer();
        if (!isVideoCached) {
            Logger.d("Error. Hide Buffering Dialog.");
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        }

        if (campaign != null) {

            // The campaign is captured because the UI runnable below sets the field to null,
            // possibly before the background report runs.
            final AdCampaign failedCampaign = campaign;
            DisplayUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.reportPlaybackError(context.getApplicationContext(), failedCampaign, failedCampaign.getOfferId(), networkInfo);
                }
            });

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fireEvent(TellalinEvents.VIDEO_EVENT_PLAY_ERROR);
                    if (OutStreamVideoType.NONE == getConfig().outStreamVideoType) {
                        closeAd(false);
                        if (CallbackUtils.isCallbackEnabled(campaign, 2))
                            AdManager.getInstance().adClosed(getConfig(), networkInfo);
                    }
                    controls.onVideoFailed();
                    // From here on, closeAd, onViewDetached and startVideo take their
                    // null-campaign paths.
                    campaign = null;
                }
            });

        }
    }

    /**
     * Syncs the audio button with the new state. Unchecked sends MUTE trackers and volume 0 to
     * OmidManager, and checked sends UNMUTE and volume 1.
     */
    @Override
    public void onMuteChanged(boolean checked) {
        screenLayout.getScreenLayout().getTellalinAudioStateButton().setChecked(checked);
        Map<String, Object> data = new HashMap<>();
        if (!checked) {
            fireEvent(TellalinEvents.VIDEO_EVENT_MUTE);
            data.put("volume",0);
            OmidManager.getInstance().trackVideoEvent("volumeChange",data);
            MoatTrackerManager.getInstance().getTracker().setPlayerVolume(true);
        } else {
            fireEvent(TellalinEvents.VIDEO_EVENT_UNMUTE);
            data.put("volume",1);
            OmidManager.getInstance().trackVideoEvent("volumeChange",data);
            MoatTrackerManager.getInstance().getTracker().setPlayerVolume(false);
        }
    }

    /**
     * Always consumes the tap. Taps are ignored while the info popup is open. Otherwise
     * handleClick runs 100 ms later through a Handler bound to the calling thread's looper, so
     * this must be called on a looper thread.
     */
    @Override
    public boolean onTap(final View view) {
        Logger.d("tap detected during video play, checking for url to open...");
        if (controls.isInfoPopupVisible())
            return true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleClick(view);
            }
        }, 100);
        return true;
    }


    /**
     * Text for the skip countdown, from the Store, then the view config, then the default.
     * updateProgress replaces "##" with the seconds left.
     */
    public String getSkipTimerText() {

        String skipTimerText = Store.getInstance(context.getApplicationContext()).getSkipConfirmTimerMessage();
        if (StringUtils.isNotEmpty(skipTimerText))
            return skipTimerText;
        skipTimerText = viewConfig.getSkipTimerMessage();

        if (StringUtils.isNotEmpty(skipTimerText))
            return skipTimerText;

        return "You can skip video in ## seconds";
    }


    /**
     * Out-stream players set their play button to state 2. Stopping the timer freezes progress and
     * quartiles until playback resumes.
     */
    @Override
    public void onPlaybackPaused() {
        OmidManager.getInstance().trackVideoEvent("pause", null);
        MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_PAUSED, videoView.getCurrentPosition());
        if (OutStreamVideoType.NONE != getConfig().outStreamVideoType)
            screenLayout.getScreenLayout().getOSPlayButton().updateState(2);
        stopTimer();
    }

    /**
     * Below 100 percent each update sends bufferStart again and stops the timer. Exactly 100 hides
     * the spinner and restarts the timer from the remaining time.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (percent < 100) {
            Logger.d("Buffering Started");
            OmidManager.getInstance().trackVideoEvent("bufferStart", null);
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (percent == 100) {
            Logger.d("Buffering End");
            OmidManager.getInstance().trackVideoEvent("bufferFinish", null);
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            controls.setElementVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
            long current = getRemainingDuration();
            startTimer(current, 3);
        }
    }


    /**
     * Runs on every preparation. OmidManager and MoatTrackerManager tracking, scaling and resuming
     * happen each time, while the impression group of events, Nielsen and start reporting run only
     * on the first one.
     */
    @Override
    public void onVideoPrepared(MediaPlayer mp) {
        reportPlaybackStarted();
        MoatTrackerManager.getInstance().getTracker()
                .startVideoTracking(context, screenLayout, getCampaign(), mp.getDuration());
        // The scale is the video aspect ratio, for example 1920/1080 ≈ 1.78. The second argument
        // is true for every out-stream type whose value is not 0.
        screenLayout.setScale((float) mp.getVideoWidth() / mp.getVideoHeight(), getConfig().outStreamVideoType.getValue() != 0);
        resumePlayback();

        if (selfListener != null) {
            if (PlaybackHooks.listener != null) {
                PlaybackHooks.listener.onAdEvent(selfListener);
            }
        }

        if (!prepared) {
            controls.onContentPrepared();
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

        // The NielsenRequest and the start notice are sent only on the first preparation of a
        // first play.
        if (!prepared && !campaign.isReplay) {
            if (campaign.getNielsenInfo() != null)
                new NielsenRequest(context.getApplicationContext(), campaign.getNielsenInfo()).send();

            controls.onVideoStarted();

            MoatTrackerManager.getInstance().getTracker()
                    .dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_START, videoView.getCurrentPosition());
        }
        // Set after both first-time blocks, so a repeated preparation skips them.
        prepared = true;

        // The progress bar's maximum is the duration in milliseconds, matching the position that
        // updateProgress shows on it.
        screenLayout.getScreenLayout().getTellalinVideoProgressBar().setMax(((InterstitialVideoView) screenLayout.getTellalinVideoView()).getDuration());

        onMediaPlayerReady(mp);
    }

    /**
     * Reward countdown text, from the campaign, then the Store, then the view config, then the
     * default. "##" later becomes the seconds left.
     */
    public String getGratificationText() {
        String text = campaign.getGratificationMessage();
        if (!StringUtils.isNotEmpty(text)) {
            text = Store.getInstance(context.getApplicationContext()).getIncentMessage();
        }
        if (!StringUtils.isNotEmpty(text)) {
            text = viewConfig.getIncentiveMessage();
        }
        if (!StringUtils.isNotEmpty(text))
            text = "## seconds for your reward !";
        return text;
    }

    @Override
    public void onPlaybackResumed() {
        OmidManager.getInstance().trackVideoEvent("resume", null);
        MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_PLAYING, videoView.getCurrentPosition());
        if (OutStreamVideoType.NONE != getConfig().outStreamVideoType)
            screenLayout.getScreenLayout().getOSPlayButton().updateState(1);
    }

    /**
     * Also sets the branding button's visibility: shown only for Tellalin-network campaigns with
     * Store branding text, hidden otherwise. It returns "" when hidden.
     */
    public String getBrandingText() {

        String brandingText = "";
        if (networkInfo.isTellalinNetwork() &&
                StringUtils.isNotEmpty(Store.getInstance(context.getApplicationContext()).getBranding())) {
            controls.setElementVisibility("tellalin_tag_branding_button", View.VISIBLE);
            brandingText = Store.getInstance(context.getApplicationContext()).getBranding();
        } else {
            controls.setElementVisibility("tellalin_tag_branding_button", View.GONE);
        }

        return brandingText;
    }

    /**
     * Runs at most once per campaign. The gratified flag is set even when the ad is not rewarded
     * or has no gratification tracker, so closeAd will not try again. Only a rewarded ad with a
     * gratification tracker sends it and notifies the controls. Errors are only logged.
     */
    public void gratifyUser() {
        Logger.i("gratifying the user...");
        try {

            if (campaign != null && !campaign.isGratified()) {
                Logger.i("video playback completed but not yet gratified! checking if incentivised...");
                if (getConfig().isRewarded) {
                    Logger.i("video is incentivised!");
                    if (StringUtils.hasTracker(TellalinEvents.VIDEO_EVENT_GRATIFICATION, campaign)) {
                        fireEvent(TellalinEvents.VIDEO_EVENT_GRATIFICATION);
                        Logger.i("finally, video vc is " + campaign.getVc() + "! notify user...");
                        controls.onGratified();
                    } else {
                        Logger.i("Not gratifying to user as there no trackervc is :" + campaign.getVc());
                    }
                } else {
                    Logger.i("video is not incentivised!");
                }
                campaign.setGratified(true);
            } else {
                Logger.e("------------------------------");
                if (campaign != null) {
                    Logger.e("video is gratified: " + campaign.isGratified());
                }
                Logger.e("video is incentivised and vc is: " + campaign.getVc());
                Logger.e("------------------------------");
            }
        } catch (Throwable t) {
            Logger.printStackTrace("Ad Gratify Failed", t);
        }
    }


    @Override
    public void onPlayRequested() {
        if (PlaybackHooks.listener != null) {
            PlaybackHooks.listener.onPlay();
        }
        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
    }


    /**
     * The replay trackers go out before isReplay is set. After that, fireEvent and
     * fireProgressTrackers send nothing for this campaign.
     */
    public void replay() {
        quartileCount = 0;


        fireReplayTrackers();
        campaign.isReplay = true;

    }

    @Override
    public void onPauseRequested() {
        if (PlaybackHooks.listener != null) {
            PlaybackHooks.listener.onPause();
        }
        resumePlayback();
    }

    public InterstitialVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onVideoStopped() {

    }

    @Override
    public void onViewDetached() {
        // With the campaign cleared the ad just closes. When the view detaches during a replay, or
        // while the replay image is showing, the ad closes. Otherwise a skip is simulated only if
        // the skip time has passed.
        if (campaign == null) {
            // Campaign already cleared, for example after a playback error: close only.
            closeAd(true);
        } else if (campaign.isReplay || screenLayout.getScreenLayout().getImgViewReplay().getVisibility() == View.VISIBLE) {
            campaign.isClosed = true;
            closeAd(true);
        } else if (isSkippable() && (campaign.getSkip() >= 0) && videoView.getCurrentPosition() > 0 && videoView.getDuration() > 0 && videoView.getCurrentPosition() >= campaign.getSkip() * 1000) {
            handleSkipClick();
        }
    }

    @Override
    public AdViewHost.ViewState getViewState() {
        return null;
    }


    /**
     * A player error closes the ad with no completion events. Otherwise full-screen ads (type
     * NONE) gratify and suspend first, every type sends complete events, and full-screen ads then
     * close. With video replay mode they first show the replay image and skip button and hide the
     * other overlays.
     */
    @Override
    public void onPlaybackCompleted() {
        if (videoView.hasError) {
            closeAd(false);
        } else {
            MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_COMPLETE, videoView.getDuration());
            if (OutStreamVideoType.NONE == getConfig().outStreamVideoType) {
                gratifyUser();
                videoView.suspend();
            }
            OmidManager.getInstance().trackVideoEvent("complete", null);
            fireEvent(TellalinEvents.VIDEO_EVENT_COMPLETE);
            controls.onVideoCompleted();
            stopTimer();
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
                }
                closeAd(false);
            }
        }
    }

    /**
     * Per-tick work: skip and reward texts for a rewarded first play, the progress bar, the HTML
     * card prefetch, quartile events, offset trackers and extra-action icons. Any exception is
     * logged and not rethrown.
     */
    void updateProgress(int currentPos, int totalDuration) {
        try {
            if (totalDuration > 0 && !campaign.isReplay && getConfig().isRewarded) {

                if (isSkippable()) {
                    // Integer division truncates the seconds left. Example: skip 5 and position
                    // 2300 give (5000−2300)/1000 = 2. At 4100 ms the result is 0, so the countdown
                    // hides and the skip button appears.
                    long timeLeft = (campaign.getSkip() * 1000 - currentPos) / 1000;
                    boolean shouldSkip = timeLeft > 0;
                    controls.setElementVisibility("tellalin_tag_skip_text", shouldSkip ? View.VISIBLE : View.GONE);
                    controls.setElementVisibility("tellalin_tag_incent_text", shouldSkip ? View.GONE : View.VISIBLE);
                    controls.setElementVisibility("tellalin_tag_skip_button",  shouldSkip ? View.GONE : View.VISIBLE);

                    if (shouldSkip) {
                        String skipText = replacePlaceholder(getSkipTimerText(), "##", timeLeft);
                        controls.showMessage("tellalin_tag_skip_text", skipText);
                    } else {
                        // Whole seconds left before the reward. Example: time 15 and position 9800
                        // give 15−9 = 6. The text stays while the value is 0 and hides once it
                        // goes negative, from 16000 ms on.
                        long gratificationLeft = campaign.getGratificationTime() - currentPos / 1000;
                        if (gratificationLeft >= 0) {
                            String gratificationText = replacePlaceholder(getGratificationText(), "##", gratificationLeft);
                            controls.showMessage("tellalin_tag_incent_text", gratificationText);
                        } else {
                            controls.setElementVisibility("tellalin_tag_incent_text", View.GONE);
                        }
                    }
                } else {
                    controls.setElementVisibility("tellalin_tag_skip_text", View.GONE);
                    controls.setElementVisibility("tellalin_tag_skip_button", View.GONE);
                }
            } else {
                // Non-rewarded ads and replays show the skip button at once with no countdown.
                controls.setElementVisibility("tellalin_tag_skip_text", View.GONE);
                controls.setElementVisibility("tellalin_tag_skip_button", View.VISIBLE);
            }

            controls.showMessage("tellalin_tag_video_progress_bar", String.valueOf(currentPos));

            // Percentage watched, for example 7500 of 30000 gives 25. With a duration of 0, the
            // float division yields NaN or infinity, which casts to 0 or Integer.MAX_VALUE.
            prefetchHtmlCard(context, (int) ((float) currentPos / totalDuration * 100.0F));

            // at most one quartile is reported per tick
            byte currentQuartile = quartileCount;

            if (currentQuartile == 0 && totalDuration > 0) {
                int duration = totalDuration;
                if (currentPos >= duration * 0.25) {
                    Logger.d("Sending first quartile " + "current time " + currentPos + " needed time " + (int) (duration * 0.25));
                    quartileCount++;
                    fireEvent(TellalinEvents.VIDEO_EVENT_FIRSTQUARTILE);
                    MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_FIRST_QUARTILE, currentPos);
                    OmidManager.getInstance().trackVideoEvent("firstQuartile", null);
                }
            }

            if (currentQuartile == 1 && totalDuration > 0) {
                int duration = totalDuration;
                if (currentPos >= duration * 0.5) {
                    Logger.d("Sending mid point " + "current time " + currentPos + " needed time " + (int) (duration * 0.5));
                    quartileCount++;
                    fireEvent(TellalinEvents.VIDEO_EVENT_MIDPOINT);
                    MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_MID_POINT, currentPos);
                    OmidManager.getInstance().trackVideoEvent("midpoint", null);
                }
            }

            if (currentQuartile == 2 && totalDuration > 0) {
                int duration = totalDuration;
                if (currentPos >= duration * 0.75) {
                    Logger.d("Sending third quartile " + "current time " + currentPos + " needed time " + (int) (duration * 0.75));
                    quartileCount++;
                    fireEvent(TellalinEvents.VIDEO_EVENT_THIRDQUARTILE);
                    MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_THIRD_QUARTILE, currentPos);
                    OmidManager.getInstance().trackVideoEvent("thirdQuartile", null);
                }
            }

            // Checked on every tick, including ticks that reported no quartile.
            fireProgressTrackers(currentPos, TellalinEvents.VIDEO_EVENT_PROGRESS);

            ExtraActionUtils.updateExtraActionIcons(context, currentPos, campaign);
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    /**
     * Must run before startVideo. It clears the process-wide playback log for the new ad,
     * normalises the skip time, checks the cache and loads the trackers. Orientation changes are
     * tracked only for campaigns that are not 360.
     */
    public void attachControls(VideoControlView controls, InterstitialVideoView videoView) {

        this.controls = controls;
        this.videoView = videoView;
        playbackStatus.setLength(0);
        loadCampaignSetup();
        if (!campaign.is360())
            initRotationListener();

    }

    /**
     * skipTime is in milliseconds and is sent with the feedback as seconds, for example 4500
     * becomes "4.5". Only when submitFeedback reports the info as filled does the ad close as a
     * skip and hide the popup.
     */
    public void submitInfoPopup(String name, String age, String email, int skipTime) {
        try {
            boolean isInfoFilled = screenLayout.getTellalinInfoPopupView().submitFeedback(context, name, age, email, campaign, String.valueOf((float) (skipTime * 0.001)));
            if (isInfoFilled) {
                fireEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_SKIPPED, skipTime);
                closeAd(false);
                if (CallbackUtils.isCallbackEnabled(campaign, 2))
                    AdManager.getInstance().adClosed(getConfig(), networkInfo);
                controls.onFinish();
                controls.setElementVisibility("tellalin_tag_info_pop_up", View.GONE);
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Ignored for in-feed players. Playback restarts only when the player is stopped, the info
     * popup is closed and a campaign exists. Viewability action "1" only records "1", and "2"
     * records it and resumes, pairing with onPlaybackStopped.
     */
    @Override
    public void onDeviceIdle() {
        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType)
            return;
        controls.setElementVisibility("tellalin_tag_device_idle", View.GONE);
        if (!videoView.isPlaying() && !controls.isInfoPopupVisible() && campaign != null) {
            if ("0".equals(campaign.getViewabilityAction()))
                Logger.d("Started PlayBack No Recording No Action");
            else if ("1".equals(campaign.getViewabilityAction())) {
                Logger.d("Started PlayBack Only Recording");
                appendPlaybackStatus("1");
            } else if ("2".equals(campaign.getViewabilityAction())) {
                Logger.d("Started PlayBack Recording and Tacking Action");
                appendPlaybackStatus("1");
                controls.setElementVisibility("tellalin_tag_device_idle", View.GONE);
                resumePlayback();
            }
        }
    }

    /**
     * Dispatches on the view's tag, which must be a non-null String, because a switch on a null
     * String throws NullPointerException. Unknown tags do nothing.
     */
    public void handleClick(View view) {
        switch ((String) view.getTag()) {
            case "tellalin_tag_os_play_image":
                // Only out-stream state 3 restarts the video from this image.
                if (controls.getOsPlayState() == 3)
                    videoView.restart();
                break;
            case "tellalin_tag_clickthrough_button":
                // The interaction is sent to OmidManager before any checks, so 360 campaigns and
                // campaigns without a click URL report it too.
                Map<String, Object> data = new HashMap<>();
                data.put("adUserInteraction","interaction_type_click");
                OmidManager.getInstance().trackVideoEvent("adUserInteraction",data);

                if (!campaign.is360()) {
                    try {
                        String videoClickUrl = campaign.getVideoClickUrl();
                        if (DisplayUtils.hasText(videoClickUrl)) {
                            AdManager.getInstance().getDelegateHelper().notifyAdClicked(getConfig(), getNetworkInfo());
                            Logger.d("url found, opening it...");
                            // An in-feed player in state 1 opens the link only when some activity
                            // can handle it, and then moves to state 2. Otherwise it returns
                            // without pausing or sending click trackers.
                            if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType && controls.getOsPlayState() == 1 && StringUtils.isNotEmpty(videoClickUrl)) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(videoClickUrl));
                                    ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                                    if (info != null)
                                        setOsPlayState(2);
                                    else {
                                        Logger.i("No Activity Found to handle URL " + videoClickUrl);
                                        return;
                                    }
                                } catch (Throwable t) {
                                    Logger.i("No Activity Found to handle URL " + videoClickUrl);
                                    return;
                                }
                            }
                            if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType && controls.getOsPlayState() == 3)
                                return;
                            pausePlayback();
                            handleCardClick(videoClickUrl, AdType.AD_TYPE_TELLALIN);
                            fireEvent(TellalinEvents.VIDEO_EVENT_VIEW_CLICK);
                        }
                        // Custom click trackers are sent even when the campaign has no click URL.
                        fireEvent(TellalinEvents.VIDEO_EVENT_CUSTOM_CLICK);
                    } catch (Throwable t) {
                        Logger.printStackTrace("Failed to open video click url", t);
                    }
                }
                break;
            case "tellalin_tag_mute_button":
                // The checkbox state goes straight to setMuted. Checked sends UNMUTE and volume 1,
                // and unchecked sends MUTE and volume 0.
                videoView.setMuted(((CheckBox) view).isChecked());

                if (((CheckBox) view).isChecked())
                    fireEvent(TellalinEvents.VIDEO_EVENT_UNMUTE);
                else
                    fireEvent(TellalinEvents.VIDEO_EVENT_MUTE);

                data = new HashMap<>();
                data.put("volume", ((CheckBox) view).isChecked() ? 1 : 0);
                OmidManager.getInstance().trackVideoEvent("volumeChange",data);
                break;
            case "tellalin_tag_replay_img_view":

                // OmidManager measurement is turned off before the replay. Replay trackers are
                // sent, then the campaign is marked as a replay and relaunched in the ad activity
                // with its campaign, config and network info. The flags reuse an instance already
                // on top. A launch failure is reported as adFailedToShow.
                OmidManager.getInstance().setEnabled(false);

                fireReplayTrackers();
                campaign.isReplay = true;
                try {
                    Intent intent = new Intent(context, TellalinAdActivity.class);
                    intent.putExtra("AD_CAMPAIGN", campaign);
                    intent.putExtra("AD_CONFIG", getConfig());
                    intent.putExtra("AD_NETWORK_INFO", networkInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    AdManager.getInstance().adFailedToShow(getConfig(), "error showing ad: " + getConfig().toStringForLog() + ", message: " + ex.getMessage(),
                            getNetworkInfo());
                    Logger.printStackTrace(ex);
                }
                break;
            case "tellalin_tag_trigger_info_button":
                // The popup visibility is toggled before resuming, because resumePlayback refuses
                // to play while the popup is visible.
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

            // The same path onViewDetached uses once the skip time has passed.
            case "tellalin_tag_skip_button":
                handleSkipClick();
                break;
        }
    }


    /**
     * Stopping Moat tracking happens only on a first play. The timer, info popup and extra-action
     * web views are released before the campaign check, so they are freed even when the campaign
     * is null. dismiss=true also calls onFinish on the controls after onAdClosed.
     */
    public void closeAd(boolean dismiss) {
        if (campaign != null && !campaign.isReplay) {
            MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_STOPPED, videoView.getCurrentPosition());
            MoatTrackerManager.getInstance().getTracker().stopVideoTracking();
        }
        stopTimer();

        if (screenLayout.getTellalinInfoPopupView() != null) {
            screenLayout.getTellalinInfoPopupView().release();
            screenLayout.getTellalinInfoPopupView().removeAllViews();
            screenLayout.clearInfoPopup();
        }

        if (campaign != null && campaign.getVideoExtraActions().size() > 0) {
            for (AdCreative creative : campaign.getVideoExtraActions()) {
                if (creative.getWebView() != null) {
                    creative.getWebView().release();
                    creative.setWebView(null);
                }
            }
        }

        if (campaign == null) {
            controls.onAdClosed(dismiss);
            return;
        }

        // Other networks delete their cached video file unless DisplayUtils says it is retained.
        // Errors are logged.
        if (!networkInfo.isTellalinNetwork()) {
            try {
                if (!DisplayUtils.isVideoRetained(campaign, networkInfo)) {
                    AssetFileUtils.deleteFile(campaign.getVideoUrl(context, networkInfo.getName()));
                }
            } catch (Throwable e) {
                Logger.printStackTrace("Close Failed Non Tellalin", e);
            }
        } else {

            // Tellalin-network campaigns with a partial reward time grant it on close once the
            // watched whole seconds reach that time. For example 12400 ms against a time of 12
            // counts as reached.
            if (!campaign.isGratified() && DisplayUtils.hasText(campaign.getGratificationMessage()) && campaign.getGratificationTime() > 0) {
                if (videoView.getCurrentPosition() / 1000 >= campaign.getGratificationTime()) {
                    Logger.d("Gratify user for watching only " + campaign.getGratificationTime());
                    gratifyUser();
                } else {
                    Logger.d("Not Gratifying. User watched " + videoView.getCurrentPosition() + " seconds out of " + campaign.getGratificationTime());
                }
            }

        }

        // The trailing comma is dropped before storing. Example: "1,0," becomes "1,0".
        if (playbackStatus.length() > 0) {
            String value = playbackStatus.toString().substring(0, playbackStatus.length() - 1);
            campaign.setVideoPlaybackStatus(value);
        }

        // Close trackers go out only for full-screen ads (type NONE).
        if (OutStreamVideoType.NONE == getConfig().outStreamVideoType)
            fireEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
        controls.onAdClosed(dismiss);
        if (dismiss)
            controls.onFinish();

        Logger.d("Video Closed");
    }


    public void setPlaying(boolean isPlaying) {
        if (isPlaying)
            resumePlayback();
        else
            pausePlayback();
    }

    /**
     * The state number is passed to the play image element as its message text, for example "2".
     */
    public void setOsPlayState(int action) {
        controls.showMessage("tellalin_tag_os_play_image", Integer.toString(action));
    }


    /**
     * Ignored for in-feed players. The idle text is always refreshed, but status is recorded only
     * while playing. Action "1" records "0", and "2" records it, shows the idle overlay and
     * pauses. Example: a stop and a later idle resume give a log of "0,1,".
     */
    @Override
    public void onPlaybackStopped() {
        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType)
            return;

        controls.setIdleText(Store.getInstance(context.getApplicationContext()).getViewabilityText());

        if (videoView.isPlaying()) {
            if ("0".equals(campaign.getViewabilityAction()))
                Logger.d("Stopped PlayBack No Recording No Action");
            else if ("1".equals(campaign.getViewabilityAction())) {
                Logger.d("Stopped PlayBack Only Recording");
                appendPlaybackStatus("0");
            } else if ("2".equals(campaign.getViewabilityAction())) {
                Logger.d("Stopped PlayBack Recording and Taking Action");
                appendPlaybackStatus("0");

                controls.setElementVisibility("tellalin_tag_device_idle", View.VISIBLE);
                pausePlayback();
            }
        }
    }

    /**
     * Must run before attachControls hands over the same video view, and before startVideo. It
     * registers this presenter as both the view's listener and presenter.
     */
    public View createView() {
        screenLayout = new BaseAdLayout(context);
        ((InterstitialVideoView) screenLayout.getTellalinVideoView()).setListener(this);
        ((InterstitialVideoView) screenLayout.getTellalinVideoView()).setPresenter(this);
        return screenLayout;

    }

    /**
     * Play-button trackers are sent only before the first preparation. Any failure in setup or in
     * starting the player sends FILE_ERROR trackers and closes the ad.
     */
    public void startVideo() {
        if (!prepared)
            fireEvent(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        try {

            // A null campaign with an in-feed player goes through the playback-error path.
            if (campaign == null && OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType) {
                onPlaybackError("adCampaign is null or campaign is of OutStreamVideoType.IN_FEED");
                return;
            }
            updateControlVisibility();
            setupPlayerControls();

            if (DisplayUtils.hasText(campaign.getOverlayUrl()) && campaign.getOverlayDimensionRatio() > 0) {
                controls.showOverlay(campaign.getOverlayUrl(), campaign.getInterstitialBaseUrl());
            }

            // Streamed ads play the campaign URL. Cached ads play the local file, and a missing
            // file sends FILE_ERROR trackers and closes the ad instead.
            if (!isVideoCached) {
                Uri videoUri = Uri.parse(campaign.getCampaignFormUrl());
                videoView.setVideoURI(videoUri);
                videoView.start();

                MoatTrackerManager.getInstance().getTracker()
                        .dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_PLAYING, videoView.getCurrentPosition());
            } else {
                String videoFilePath = campaign.getVideoUrl(context.getApplicationContext(), networkInfo.getName());
                Logger.d("videoUrl: " + videoFilePath);
                File imgFile = new File(videoFilePath);
                if (!imgFile.exists()) {
                    Logger.d("Video File does not exist");
                    fireEvent(TellalinEvents.VIDEO_EVENT_FILE_ERROR);
                    closeAd(false);
                    if (CallbackUtils.isCallbackEnabled(campaign, 2))
                        AdManager.getInstance().adClosed(getConfig(), networkInfo);
                } else {
                    Uri videoUri = Uri.parse(videoFilePath);
                    videoView.setVideoURI(videoUri);
                    videoView.start();

                    MoatTrackerManager.getInstance().getTracker()
                            .dispatchVideoEvent(context, AnalyticsEvent.AD_EVT_PLAYING, videoView.getCurrentPosition());
                }
            }

            // Captured so the background report keeps this campaign even if the field is cleared
            // later. The report runs only for Tellalin-network campaigns.
            final AdCampaign shownCampaign = campaign;
            if (networkInfo.isTellalinNetwork())
                DisplayUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        CampaignReporter.report(context, shownCampaign);
                    }
                });
        } catch (Throwable e) {
            Logger.printStackTrace("getVideoURL Failed !", e);
            fireEvent(TellalinEvents.VIDEO_EVENT_FILE_ERROR);

            // Only an in-feed streamed ad had its spinner shown, so only that case hides it here.
            if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType && !isVideoCached) {
                Logger.d("Error. Hide Buffering Dialog.");
                controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            }

            closeAd(false);
            if (CallbackUtils.isCallbackEnabled(campaign, 2))
                AdManager.getInstance().adClosed(getConfig(), networkInfo);

        }
    }

    void updateControlVisibility() {
        // In-feed state 3 leaves every control as it is.
        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType && controls.getOsPlayState() == 3) {
            return;
        }
        if (!isVideoCached)
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
        else
            controls.setElementVisibility("tellalin_tag_buffer_progress_bar", View.GONE);

        // Store value 0 defers to the view config, 1 forces the mute button on and -1 forces it
        // off. Any other value leaves its visibility unchanged.
        int shouldAllowAudioToggle = Store.getInstance(context.getApplicationContext()).getShowMute();
        switch (shouldAllowAudioToggle) {
            case 0:
                controls.setElementVisibility("tellalin_tag_mute_button", viewConfig.getShouldAllowMute() ? View.VISIBLE : View.GONE);
                break;
            case 1:

                controls.setElementVisibility("tellalin_tag_mute_button", View.VISIBLE);
                break;
            case -1:

                controls.setElementVisibility("tellalin_tag_mute_button", View.GONE);
                break;
        }
        controls.setElementVisibility("tellalin_tag_trigger_info_button", shouldShowFeedback() ? View.VISIBLE : View.GONE);
        controls.setElementVisibility("tellalin_tag_os_play_image", OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType ? View.VISIBLE : View.GONE);

        // The play image is also shown when the hosting activity is out-stream and paused, even if
        // the line above hid it.
        if ((context instanceof TellalinAdActivity))
            if (((TellalinAdActivity) context).isOutStream())
                if (((TellalinAdActivity) context).isPaused())
                    controls.setElementVisibility("tellalin_tag_os_play_image", View.VISIBLE);
    }

    /**
     * Forwards display rotation changes to the PlaybackHooks listener, once per change.
     * lastRotation starts at -1, so the first known reading is always forwarded.
     */
    private class RotationListener extends OrientationEventListener {

        int lastRotation = -1;

        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The unknown orientation value is reported, for example, when the device lies flat.
            // Such readings are ignored.
            if (orientation == ORIENTATION_UNKNOWN)
                return;
            android.view.Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation != lastRotation) {
                lastRotation = rotation;
                if (PlaybackHooks.listener != null) {
                    PlaybackHooks.listener.onProgress(rotation);
                }
            }
        }
    }
}
