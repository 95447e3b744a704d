/*
 * A Fragment that hosts one video ad and acts as the presenter's view. onCreateView reads the
 * campaign, config and network info from the arguments, then builds a VideoAdPresenter, which
 * creates the BaseAdLayout and binds this fragment as its control view. onViewCreated wires
 * gestures and click listeners, then starts the video. After that, the presenter drives the screen
 * through string tags passed to setElementVisibility and showMessage. Ad events are forwarded to
 * the host when it is a TellalinAdActivity; in-feed ads report readiness through the AdManager
 * delegate helper instead. onCreateView must run before any callback that touches adLayout or
 * controller.
 */
package com.tellalin.sdk.ads.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.ad.card.VideoAdPresenter;
import com.tellalin.sdk.ad.card.VideoControlView;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.gesture.GestureManager;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.AdEvent;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.userinterface.view.layout.BaseAdLayout;
import com.tellalin.sdk.userinterface.view.layout.PlaybackStateView;
import com.tellalin.sdk.userinterface.view.layout.feedback.InfoPopupView;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.verification.OmidManager;

/**
 *
 *         This class represents a Fragment which helps in running the AD
 *         completely.
 *
 *
 */
public class AdFragment extends Fragment implements GestureManager.GestureCallback, VideoControlView {

    /**
     * Root view built by the presenter and returned from onCreateView; null until then, which is
     * why only some callbacks check it.
     */
    protected BaseAdLayout adLayout;
    /**
     * Created in onCreateView. onViewCreated also gives it the gesture manager as its
     * progressListener.
     */
    public VideoAdPresenter controller;
    /**
     * Filled by loadArguments together with adConfig and networkInfo; all three are read before
     * the presenter is built.
     */
    protected AdCampaign adCampaign;
    protected AdConfig adConfig;
    protected AdNetworkInfo networkInfo;
    /**
     * Built in onViewCreated as 300 ms vertical slides.
     */
    Animation hideAnimation, showAnimation;
    /**
     * Starts true and changes only through setPlaybackAllowed.
     */
    private boolean playbackAllowed = true;

    /**
     * The arguments Bundle must hold serializable values under these three keys. A missing key
     * leaves the field null, and later reads such as adConfig.outStreamVideoType would then throw.
     */
    void loadArguments() {
        adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
        networkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
    }

    /**
     * Pauses playback through the presenter.
     */
    @Override
    public void onListening() {
        // Gesture callback: while a gesture is being listened for, playback pauses; onReset
        // resumes it.
        controller.pausePlayback();
    }

    /**
     * The fragment does not set player volume, so this callback is empty.
     */
    @Override
    public void setPlayerVolume(int leftVolume, int rightVolume) {
    }

    /**
     * Adds the given controls either to the screen layout or to the video
     * action container.
     */
    @Override
    public void attachControls(View controls, AdCreative adCreative) {
        // Controls go straight onto the screen layout only when the creative has both an action
        // title and an action URL. If either is empty, they go into the video action container,
        // whose child count hasVideoActions reports.
        if (StringUtils.isNotEmpty(adCreative.getActionTitle()) && StringUtils.isNotEmpty(adCreative.getActionUrl())) {
            adLayout.getScreenLayout().addView(controls);
        } else {
            adLayout.getScreenLayout().getTellalinVideoAction().addView(controls);
        }
    }


    /**
     * Updates the view element identified by the tag according to the
     * visibility provided.
     */
    @Override
    public void setElementVisibility(String tag, int visibility) {
        // Tags with no case are ignored, so an unknown tag changes nothing.
        switch (tag) {
            case "tellalin_tag_trigger_info_button":
                adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;
            case "tellalin_tag_info_pop_up":
                // Only VISIBLE and GONE are handled. VISIBLE tints the trigger button opaque white
                // and GONE tints it translucent; INVISIBLE returns early and leaves both the tint
                // and the popup as they are.
                int color = 0;
                if (visibility == View.VISIBLE) {
                    String opaqueColor = "#ffffff";
                    color = Color.parseColor(opaqueColor);
                } else if (visibility == View.GONE) {
                    String transColor = "#50ffffff";
                    color = Color.parseColor(transColor);
                } else {
                    return;
                }
                adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setColorFilter(color);
                adLayout.getTellalinInfoPopupView().setVisibility(visibility);
                break;
            case "tellalin_tag_video_progress_bar":
                // Ignores the requested visibility and always hides the bar; showMessage makes it
                // visible again when the next progress value arrives.
                adLayout.getScreenLayout().getTellalinVideoProgressBar().setVisibility(View.INVISIBLE);
                break;
            case "tellalin_tag_skip_text":
                // In-feed ads always hide the skip text. Other ads act only when the visibility
                // actually changes, so the showView animation does not replay on repeated VISIBLE
                // calls.
                if (OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
                    adLayout.getScreenLayout().getTellalinSkipText().setVisibility(View.GONE);
                } else if (visibility != adLayout.getScreenLayout().getTellalinSkipText().getVisibility()) {
                    adLayout.getScreenLayout().getTellalinSkipText().setVisibility(visibility);
                    if (visibility == View.VISIBLE) {
                        adLayout.showView(adLayout.getScreenLayout().getTellalinSkipText());
                    }
                }

                break;
            case "tellalin_tag_incent_text":
                if (OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
                    adLayout.getScreenLayout().getTellalinIncentText().setVisibility(View.GONE);
                } else if (visibility != adLayout.getScreenLayout().getTellalinIncentText().getVisibility()) {
                    if (visibility == View.VISIBLE) {
                        // Showing the incent text passes the skip text as the first argument to
                        // slideOutAndShow; hiding it slides out only the incent text.
                        adLayout.slideOutAndShow(adLayout.getScreenLayout().getTellalinSkipText(), adLayout.getScreenLayout().getTellalinIncentText());
                    } else {
                        adLayout.slideOutAndHide(adLayout.getScreenLayout().getTellalinIncentText());
                    }
                }

                break;
            case "tellalin_tag_device_idle":
                adLayout.getScreenLayout().getTellalinIdleText().setVisibility(visibility);
                break;
            case "tellalin_tag_skip_button":
                if (OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
                    adLayout.getScreenLayout().getTellalinSkipButton().setVisibility(View.GONE);
                } else if (visibility != adLayout.getScreenLayout().getTellalinSkipButton().getVisibility()) {
                    adLayout.getScreenLayout().getTellalinSkipButton().setVisibility(visibility);
                    if (visibility == View.VISIBLE) {
                        // The 1000 ms fade-in runs only on a change to VISIBLE, guarded by the
                        // same check as the skip text.
                        adLayout.fadeIn(adLayout.getScreenLayout().getTellalinSkipButton(), 1000);
                    }
                }
                break;
            case "tellalin_tag_clickthrough_button":
                adLayout.getScreenLayout().getTellalinClickThroughView().setVisibility(visibility);
                break;
            case "tellalin_tag_branding_button":
                adLayout.getScreenLayout().getTellalinBrandingButton().setVisibility(visibility);
                break;
            case "tellalin_tag_mute_button":
                adLayout.getScreenLayout().getTellalinAudioStateButton().setVisibility(visibility);
                break;
            case "tellalin_tag_buffer_progress_bar":
                adLayout.getScreenLayout().getTellalinVideoBufferProgress().setVisibility(visibility);
                break;
            case "tellalin_tag_os_play_image":
                adLayout.getScreenLayout().getOSPlayButton().setVisibility(visibility);
                break;
            case "tellalin_tag_extra_actions":
                adLayout.getScreenLayout().getTellalinVideoAction().setVisibility(visibility);
                break;
        }
    }

    /**
     * Updates the element identified by the tag with the given message, for
     * ex. the progress or the countdown text.
     */
    @Override
    public void showMessage(String tag, String msg) {
        // For the play image and progress bar tags, msg must be a decimal integer; anything else
        // throws NumberFormatException, which is not caught here. Example: tag
        // "tellalin_tag_video_progress_bar" with "42" shows the bar at progress 42.
        switch (tag) {
            case "tellalin_tag_os_play_image":
                int state = Integer.parseInt(msg);
                adLayout.getScreenLayout().getOSPlayButton().updateState(state);
                break;
            case "tellalin_tag_video_progress_bar":
                // Pairs with setElementVisibility, which always hides this bar.
                adLayout.getScreenLayout().getTellalinVideoProgressBar().setVisibility(View.VISIBLE);
                int count = Integer.valueOf(msg);
                adLayout.getScreenLayout().getTellalinVideoProgressBar().setProgress(count);
                break;
            case "tellalin_tag_skip_text":
                adLayout.getScreenLayout().getTellalinSkipText().setText(msg);
                break;
            case "tellalin_tag_incent_text":
                adLayout.getScreenLayout().getTellalinIncentText().setText(msg);
                break;
        }

    }

    /**
     * Releases the overlay, suspends the video and notifies the hosting
     * activity.
     */
    @Override
    public void onAdClosed(boolean finished) {
        // Any Throwable from teardown or from the host callback is logged and swallowed, so
        // closing never throws to the presenter.
        try {
            if (adLayout != null) {
                adLayout.releaseOverlay();
                ((InterstitialVideoView) adLayout.getTellalinVideoView()).suspend();
            }
            // The overlay is released and the video suspended before this check, so they happen
            // even when the host is not a TellalinAdActivity.
            if (getActivity() == null || !(getActivity() instanceof TellalinAdActivity)) {
                return;
            }
            // In replay mode, the host hears of the close only once the campaign is marked closed.
            // Example: isReplay true with isClosed false returns with no callback; with isClosed
            // true, or outside replay mode, onAdClosed is forwarded with the finished flag.
            if (adCampaign.isReplay || adCampaign.getReplayMode() != AdCampaign.ReplayMode.REPLAY_MODE_NONE) {
                if (!adCampaign.isClosed) {
                    return;
                }
                ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_TELLALIN, finished);
            } else {
                ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_TELLALIN, finished);
            }
        } catch (Throwable throwable) {
            Logger.printStackTrace(throwable);
        }
    }


    /**
     * Gesture callback paired with onListening: resumes what that call paused.
     */
    @Override
    public void onReset() {
        controller.resumePlayback();
    }

    /**
     * The following empty callbacks and constant getters are VideoControlView members that this
     * fragment leaves without behaviour.
     */
    @Override
    public void addHotspot(AdEvent adEvent) {

    }


    @Override
    public void updateMuteButton(boolean muted) {

    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void setVideoUri(Uri videoUri) {
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onSuccess(String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }

    @Override
    public void setPlaybackAllowed(boolean allowed) {
        // Only stores the flag, and isPlaybackAllowed returns it; the fragment's default is true.
        playbackAllowed = allowed;
    }

    /**
     * Always reports not playing, whatever the video view is doing.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void pausePlayer() {
    }


    /**
     * Outside in-feed mode, readiness goes only to a TellalinAdActivity host; any other host gets
     * no notice.
     */
    @Override
    public void onContentPrepared() {

        // In-feed ads report readiness through the shared delegate helper instead of the activity,
        // because they are not hosted in a full-screen TellalinAdActivity.
        if (adConfig != null && OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
            onAdPrepared();
            return;
        }
        if (getActivity() == null) {
            return;
        }

        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdPrepared(AdType.AD_TYPE_TELLALIN);
        }
    }


    /** An in-feed player is ready: the app's delegate hears of it. */
    public void onAdPrepared() {
        // Relies on adConfig and networkInfo already set by loadArguments.
        AdManager.getInstance().getDelegateHelper().notifyAdReady(adConfig, networkInfo);
    }

    public void onFeedbackReported() {
    }

    /**
     * instanceof is false for a null activity, so a detached fragment sends nothing without an
     * explicit null check.
     */
    @Override
    public void onVideoStarted() {
        if (getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public void onGratified() {
        if (getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public void onVideoCompleted() {
        if (getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdCompleted(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public void onVideoFailed() {
        if (getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdFailed(AdType.AD_TYPE_TELLALIN);
        }
    }

    /**
     * Forwarded only to a TellalinAdActivity host, like the other ad events.
     */
    @Override
    public void onContentPaused() {

        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdPaused(AdType.AD_TYPE_TELLALIN);
        }
    }

    /**
     * Requires adLayout; called before onCreateView this would throw.
     */
    @Override
    public void setIdleText(String text) {
        adLayout.getScreenLayout().getTellalinIdleText().setText(text);

    }

    @Override
    public void onContentResumed() {
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdResumed(AdType.AD_TYPE_TELLALIN);
        }
    }

    /**
     * The overlay is registered with OmidManager as a friendly obstruction, so Open Measurement
     * does not count it as covering the ad.
     */
    @Override
    public void showOverlay(String overlayUrl, String baseUrl) {
        adLayout.initOverlay(overlayUrl, baseUrl, controller);
        OmidManager.getInstance().addFriendlyObstruction(adLayout.getOverlayView());
    }

    /**
     * In-feed players are rewound to 0 and stay usable; other players are suspended. A null
     * adConfig throws here, and that is caught and logged below.
     */
    @Override
    public void onContentStopped() {
        try {
            if (OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
                if (adLayout != null && adLayout.getTellalinVideoView() != null) {
                    ((InterstitialVideoView) adLayout.getTellalinVideoView()).seekTo(0);
                }

            } else {
                if (adLayout != null) {
                    ((InterstitialVideoView) adLayout.getTellalinVideoView()).suspend();
                }
            }
            // The stop event reaches only a TellalinAdActivity host, and only after the player has
            // been rewound or suspended.
            if (getActivity() == null || !(getActivity() instanceof TellalinAdActivity)) {
                return;
            }
            ((TellalinAdActivity) getActivity()).onAdStopped(AdType.AD_TYPE_TELLALIN);
        } catch (Throwable throwable) {
            Logger.printStackTrace(throwable);
        }
    }

    /**
     * Forwarded only to a TellalinAdActivity host.
     */
    @Override
    public void onFinish() {
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdFinished(AdType.AD_TYPE_TELLALIN);
        }
    }

    /**
     * Used by the click-through and playback listeners to ignore taps while the feedback popup is
     * open.
     */
    @Override
    public boolean isInfoPopupVisible() {
        return adLayout.getTellalinInfoPopupView() != null && adLayout.getTellalinInfoPopupView().getVisibility() == View.VISIBLE;
    }

    /**
     * True once attachControls has put at least one view in the video action container.
     */
    @Override
    public boolean hasVideoActions() {
        return adLayout.getScreenLayout().getTellalinVideoAction().getChildCount() > 0;
    }

    @Override
    public boolean isPlaybackAllowed() {
        return playbackAllowed;
    }

    /**
     * Returns 0 before the layout exists; otherwise it returns the play button's current state.
     */
    @Override
    public int getOsPlayState() {
        if (adLayout != null) {
            return adLayout.getScreenLayout().getOSPlayButton().getState();
        }
        return 0;
    }

    @Override
    public int getPlaybackPosition() {
        return 0;
    }

    @Override
    public int getVideoDuration() {
        return 0;
    }


    @Override
    public void startPlayer() {

    }

    /**
     * Requires adLayout and a video view that is an InterstitialVideoView.
     */
    @Override
    public boolean isCompleted() {
        return ((InterstitialVideoView) adLayout.getTellalinVideoView()).isCompleted();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /* Re-applies the new orientation to the ad layout. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The second argument is true when the out-stream type's value is nonzero. The null check
        // skips changes that arrive before onCreateView.
        if (adLayout != null)
            adLayout.applyOrientation(newConfig.orientation, adConfig.outStreamVideoType.getValue() != 0);
    }


    /*
     * Creates the presenter and the ad layout from the fragment arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Applies the DeviceDefault theme to the host activity before the layout is inflated, on
        // API 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActivity().getTheme().applyStyle(android.R.style.Theme_DeviceDefault, true);
        }
        // Must run first, because the tracker and the presenter both read the loaded campaign,
        // network info and config.
        loadArguments();
        MoatTrackerManager.getInstance().createTracker(adCampaign);
        controller = new VideoAdPresenter(getActivity(), adCampaign, networkInfo, adConfig);
        // The presenter builds the layout; attachControls then binds this fragment and the
        // layout's video view to it.
        adLayout = (BaseAdLayout) controller.createView();
        controller.attachControls(this, (InterstitialVideoView) adLayout.getTellalinVideoView());

        // Only NONE makes the host window full screen. Any other type gets fixed 10 by 10 layout
        // params and 10 px padding on every side.
        if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            adLayout.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
            adLayout.setPadding(10, 10, 10, 10);
        }

        return adLayout;
    }


    @Override
    public void onDestroy() {
        // Detaches the presenter, the same call releaseResources makes.
        super.onDestroy();
        if (controller != null)
            controller.onDetach();
    }

    @Override
    public void onPause() {
        // Controls are hidden on pause and shown again on resume; both skip a null presenter.
        super.onPause();
        if (controller != null)
            controller.hideControls();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null)
            controller.showControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (controller != null)
            controller.onAttach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Slides from one own height below to its place over 300 ms; hideAnimation runs the
        // reverse.
        showAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(300);

        hideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(300);

        // Fades the screen layout in over 500 ms as the view appears.
        adLayout.fadeIn(adLayout.getScreenLayout(), 500);
        controller.getBrandingText();

        // The gesture manager watches the screen layout and calls onListening and onReset on this
        // fragment. It also becomes the presenter's progressListener.
        GestureManager manager = new GestureManager();
        manager.setContainer(adLayout.getScreenLayout());
        manager.setListener(this);
        manager.initialize(getActivity(), adCampaign.getGestureInfo(), adCampaign.getOfferId());
        controller.progressListener = manager;

        // Listeners are attached before startVideo, so the controls respond from the first frame.
        setupListeners();

        controller.startVideo();
    }

    /**
     * Lets the owner detach the presenter outside the fragment lifecycle; it makes the same call
     * as onDestroy.
     */
    public void releaseResources() {
        if (controller != null)
            controller.onDetach();
    }

    public void onStartAd() {
    }

    public void onStopAd() {
    }

    public BaseAdLayout getAdLayout() {
        return adLayout;
    }

    /**
     * Most taps are passed to controller.handleClick with the tapped view, and the presenter
     * decides by that view. The info trigger and the popup are wired only if they exist; the other
     * views are expected to exist.
     */
    protected void setupListeners() {
        if (adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp() != null) {
            adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            controller.handleClick(v);

                        }
                    }
            );
        }

        if (adLayout.getTellalinInfoPopupView() != null) {
            adLayout.getTellalinInfoPopupView().setOnReportSubmitListener(
                    new InfoPopupView.ReportSubmitListener() {

                        @Override
                        public void onClose() {
                            // The translucent tint that setElementVisibility uses when the popup
                            // is GONE, so the trigger button looks inactive again after dismissal.
                            String dimColor = "#50ffffff";
                            int color = Color.parseColor(dimColor);
                            adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setColorFilter(color);
                            ((InterstitialVideoView) adLayout.getTellalinVideoView()).resume();
                            controller.handleClick(adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp());
                            controller.resumePlayback();
                        }

                        @Override
                        public void onSubmit(String reason, String comments, String emailId) {
                            // The report carries the video view's current position along with the
                            // user's reason, comments and email.
                            controller.submitInfoPopup(reason, comments, emailId, ((InterstitialVideoView) adLayout.getTellalinVideoView()).getCurrentPosition());
                            onFeedbackReported();

                        }

                    }
            );
        }

        adLayout.getScreenLayout().getTellalinSkipButton().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Skip taps are only logged here; the presenter's handleClick decides
                        // whether to skip.
                        Logger.d("video skip requested! confirming...");
                        controller.handleClick(v);
                    }
                }
        );

        adLayout.getScreenLayout().getTellalinAudioStateButton().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        controller.handleClick(v);
                    }
                }
        );

        adLayout.getScreenLayout().getTellalinClickThroughView().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Click-through taps are dropped while the feedback popup is open.
                        if (isInfoPopupVisible())
                            return;
                        controller.handleClick(v);
                    }
                }
        );

        adLayout.getScreenLayout().getOSPlayButton().setPlaybackControl(
                new PlaybackStateView.PlaybackListener() {

                    @Override
                    public void onPlaybackClick(int state) {
                        // Playback taps are dropped while the feedback popup is open, and the
                        // presenter is not told.
                        if (isInfoPopupVisible()) {
                            return;
                        }
                        // 1: pause the video, 2: resume it, 3: replay it
                        switch (state) {
                            // Pausing returns at once, so handleClick is never sent for a pause;
                            // the resume and replay cases fall through to the handleClick call
                            // below.
                            case 1:
                                ((InterstitialVideoView) adLayout.getTellalinVideoView()).pause();
                                adLayout.getScreenLayout().getOSPlayButton().updateState(2);
                                return;
                            case 2:
                                ((InterstitialVideoView) adLayout.getTellalinVideoView()).resume();
                                adLayout.getScreenLayout().getOSPlayButton().updateState(1);
                                break;
                            case 3:
                                ((InterstitialVideoView) adLayout.getTellalinVideoView()).restart();
                                // Replay restores the controls shown during playback; the
                                // click-through returns only when the campaign has a video click
                                // URL.
                                if (StringUtils.isNotEmpty(adCampaign.getVideoClickUrl()))
                                    setElementVisibility("tellalin_tag_clickthrough_button", View.VISIBLE);
                                // The stored mute setting decides the mute button: 1 shows it, 0
                                // defers to the player view config's shouldAllowMute, and -1 hides
                                // it. Any other value leaves the button as it is.
                                int muteStatus = Store.getInstance(getActivity().getApplicationContext()).getShowMute();
                                switch (muteStatus) {
                                    case 1:
                                        setElementVisibility("tellalin_tag_mute_button", View.VISIBLE);
                                        break;
                                    case 0:
                                        setElementVisibility("tellalin_tag_mute_button", AdManager.getInstance().getAdPlayerViewConfig().getShouldAllowMute() ? View.VISIBLE : View.GONE);
                                        break;
                                    case -1:
                                        setElementVisibility("tellalin_tag_mute_button", View.GONE);
                                }
                                // Branding shows only for the Tellalin network with non-empty
                                // stored branding text; in every other case it is hidden.
                                if (networkInfo.isTellalinNetwork() && StringUtils.isNotEmpty(Store.getInstance(getActivity().getApplicationContext()).getBranding()))
                                    AdFragment.this.setElementVisibility("tellalin_tag_branding_button", View.VISIBLE);
                                else
                                    AdFragment.this.setElementVisibility("tellalin_tag_branding_button", View.GONE);
                                setElementVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
                                setElementVisibility("tellalin_tag_tv_total_duration", View.VISIBLE);
                                // Clears the screen layout's background to transparent before the
                                // replay starts.
                                adLayout.getScreenLayout().setBackgroundColor(Color.TRANSPARENT);
                                // The feedback trigger reappears only when the presenter says
                                // feedback should be shown.
                                if (controller.shouldShowFeedback()) {
                                    setElementVisibility("tellalin_tag_trigger_info_button", View.VISIBLE);
                                } else {
                                    setElementVisibility("tellalin_tag_trigger_info_button", View.GONE);
                                }

                                // The button is set to state 1, the state whose tap pauses, before
                                // the presenter replays.
                                adLayout.getScreenLayout().getOSPlayButton().updateState(1);
                                controller.replay();
                                break;
                            default:
                                return;
                        }
                        // Reached only for states 2 and 3, so the presenter learns of resume and
                        // replay taps.
                        controller.handleClick(adLayout.getScreenLayout().getOSPlayButton());

                    }
                }
        );

        // Taps on the replay image view go straight to the presenter, unlike replay through the
        // play button, which restores controls first.
        adLayout.getScreenLayout().getImgViewReplay().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        controller.handleClick(v);
                    }
                }
        );

    }
}
