/*
 * Shows a video ad inside an MDVRLibrary view on a GLSurfaceView, with tappable bitmap hotspots,
 * and acts as the view half of a VideoAdController. onCreateView loads the arguments, creates the
 * tracker and the presenter, and lets the presenter inflate the layout. initVideoPlayer then
 * builds the VR library and the MediaPlayer, installs the listeners and asks the presenter to
 * start. The presenter then drives the fragment through the VideoControlView methods, while player
 * events and clicks flow back to the presenter and ad outcomes go to a hosting TellalinAdActivity.
 * The player, prepared, playbackAllowed and savedPosition fields are shared by all these paths,
 * and startPlayer() needs all three conditions it checks.
 */
package com.tellalin.sdk.ads.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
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
import com.tellalin.sdk.ad.card.VideoAdController;
import com.tellalin.sdk.ad.card.VideoControlView;
import com.tellalin.sdk.analytics.moat.AnalyticsEvent;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.AdEvent;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.BaseAdLayout;
import com.tellalin.sdk.userinterface.view.layout.feedback.InfoPopupView.ReportSubmitListener;
import com.tellalin.sdk360ext.md360director.vrlib.MD360Director;
import com.tellalin.sdk360ext.md360director.vrlib.MD360DirectorFactory;
import com.tellalin.sdk360ext.md360director.vrlib.MDVRLibrary;
import com.tellalin.sdk360ext.md360director.vrlib.model.MDHotspotBuilder;
import com.tellalin.sdk360ext.md360director.vrlib.model.MDPosition;
import com.tellalin.sdk360ext.md360director.vrlib.plugins.MDHotspot;
import com.tellalin.sdk360ext.md360director.vrlib.plugins.MDHotspotPlugin;

import java.io.IOException;

public class Video360AdFragment extends Fragment implements VideoControlView {

    /**
     * Created in onCreateView and handed this fragment through attachPlayer(). Every click,
     * buffering update, info code and end of playback is forwarded to it.
     */
    public VideoAdController presenter;
    protected AdConfig adConfig;
    protected AdCampaign adCampaign;
    protected AdNetworkInfo adNetworkInfo;
    /**
     * Null until initVideoPlayer runs, and set back to null whenever the player is released: in
     * releasePlayer, onCompletion in NONE mode, onError, onContentPaused and onContentStopped.
     * This is why nearly every method checks it for null first.
     */
    protected MediaPlayer mediaPlayer;
    protected BaseAdLayout adLayout;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    private Context context;
    /**
     * Set true only by the prepared listener and false only by releasePlayer. It gates
     * startPlayer, getVideoDuration and the player touch handler.
     */
    private boolean prepared = false;
    /**
     * Cleared while the info pop-up is open and in onPause. Restored when the pop-up is hidden or
     * closed and in onResume.
     */
    private boolean playbackAllowed = true;
    /**
     * True from the completion callback until the next onPlayerPrepared, which resets it.
     */
    private boolean completed = false;
    /**
     * This listener and the buffering listener below are created in setupListeners but attached
     * only in onPlayerPrepared, and only one of the two is attached, chosen by API level.
     */
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    /**
     * A position in milliseconds, as MediaPlayer reports it. pausePlayer and releasePlayer write
     * it, onAdClosed resets it to 0, and startPlayer seeks to it when it is positive.
     */
    private int savedPosition;
    private MDVRLibrary vrLibrary;

    /**
     * The fragment must have an arguments bundle holding these three keys before onCreateView
     * runs; the cast values feed the tracker, the presenter and the layout setup.
     */
    private void loadArguments()
    {
        adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        adConfig = (AdConfig)getArguments().getSerializable("AD_CONFIG");
        adNetworkInfo = (AdNetworkInfo)getArguments().getSerializable("AD_NETWORK_INFO");
    }

    /**
     * adLayout must already be inflated, because the VR library is built on its video view, which
     * this cast requires to be a GLSurfaceView. The director factory returns a default director
     * for every index.
     */
    private MDVRLibrary createVrLibrary()
    {
        MDVRLibrary temp = MDVRLibrary.with(getActivity())
                .displayMode(101)
                .interactiveMode(3)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                    }
                })
                .directorFactory(new MD360DirectorFactory() {
                    @Override
                    public MD360Director createDirector(int index) {
                        return MD360Director.builder().build();
                    }
                })
                .build((GLSurfaceView) adLayout.getTellalinVideoView());

        return temp;
    }

    /**
     * Releases the player when it is no longer needed
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            // The furthest position is stored before release(). After release
            // getPlaybackPosition() would read 0, and a later startPlayer() call could not
            // seek back.
            savedPosition = getPlaybackPosition();
            mediaPlayer.release();
            prepared = false;
            mediaPlayer = null;
        }
    }



    /**
     * Each call builds a new vrLibrary, but a MediaPlayer is created only on the first call.
     * setupListeners() runs before presenter.startVideo(), so the prepared, completion and error
     * listeners are already registered on the new player when the presenter is told to start.
     */
    public void initVideoPlayer() {
        vrLibrary = createVrLibrary();

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            setupListeners();
            presenter.startVideo();
        }

        if (vrLibrary != null) {
            // Passes the decoded frame size to the VR library; for example, a 3840x1920 video
            // leads to onTextureResize(3840, 1920).
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                    vrLibrary.onTextureResize(width, height);
                }
            });
        }
    }

    @Override
    public void setPlayerVolume(int leftVolume, int rightVolume) {
        if (mediaPlayer == null) return;
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void attachControls(View view, AdCreative adCreative) {

    }

    /**
     * Dispatches on the tag string; a tag that matches no case is ignored. The skip button, skip
     * text and incent text are forced to GONE for IN_FEED ads, whatever visibility is asked for.
     */
    @Override
    public void setElementVisibility(String tag, int visibility) {
        switch (tag)
        {
            case "tellalin_tag_branding_button":
                adLayout.getScreenLayout().getTellalinBrandingButton().setVisibility(visibility);
                break;
            case "tellalin_tag_clickthrough_button":
                adLayout.getScreenLayout().getTellalinClickThroughView().setVisibility(visibility);
                break;
            case "tellalin_tag_mute_button":
                adLayout.getScreenLayout().getTellalinAudioStateButton().setVisibility(visibility);
                break;
            case "tellalin_tag_trigger_info_button":
                adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;
            case "tellalin_tag_info_pop_up":
                int color_p;

                if (visibility == View.VISIBLE) {

                    // While the pop-up is open the trigger button is tinted opaque white, and when
                    // it closes the tint returns to white with alpha 0x50, which dims it.
                    color_p = Color.parseColor("#ffffff");
                    adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setColorFilter(color_p);
                    adLayout.getTellalinInfoPopupView().setVisibility(visibility);
                    // Showing the pop-up sets playbackAllowed to false, so startPlayer() will not
                    // start playback while it is open.
                    setPlaybackAllowed(false);

                } else if (visibility == View.GONE) {

                    color_p = Color.parseColor("#50ffffff");
                    adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setColorFilter(color_p);
                    adLayout.getTellalinInfoPopupView().setVisibility(visibility);
                    setPlaybackAllowed(true);

                }
                break;
            case "tellalin_tag_skip_button":

                if (OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
                    adLayout.getScreenLayout().getTellalinSkipButton().setVisibility(View.GONE);
                } else {
                    // The view is changed only when the requested visibility differs from the
                    // current one, so repeated calls with VISIBLE do not restart the one-second
                    // fade-in.
                    if (visibility != adLayout.getScreenLayout().getTellalinSkipButton().getVisibility()) {
                        adLayout.getScreenLayout().getTellalinSkipButton().setVisibility(visibility);
                        if (visibility == View.VISIBLE) adLayout.fadeIn(adLayout.getScreenLayout().getTellalinSkipButton(), 1000);
                    }
                }
                break;
            case "tellalin_tag_skip_text":
                if (OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
                    adLayout.getScreenLayout().getTellalinSkipText().setVisibility(View.GONE);
                } else {
                    if (visibility != adLayout.getScreenLayout().getTellalinSkipText().getVisibility()) {
                        adLayout.getScreenLayout().getTellalinSkipText().setVisibility(visibility);
                        if (visibility == View.VISIBLE) adLayout.showView(adLayout.getScreenLayout().getTellalinSkipText());
                    }
                }
                break;
            case "tellalin_tag_incent_text":
                if (OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
                    adLayout.getScreenLayout().getTellalinIncentText().setVisibility(View.GONE);
                } else {
                    if (visibility != adLayout.getScreenLayout().getTellalinIncentText().getVisibility()) {
                        if (visibility == View.VISIBLE) {
                            // Showing the incent text slides the skip text out and brings the
                            // incent text in its place; hiding it slides the incent text out.
                            adLayout.slideOutAndShow(adLayout.getScreenLayout().getTellalinSkipText(),adLayout.getScreenLayout().getTellalinIncentText());
                        }
                        else
                            adLayout.slideOutAndHide(adLayout.getScreenLayout().getTellalinIncentText());

                    }
                }
                break;
            case "tellalin_tag_buffer_progress_bar":
                adLayout.getScreenLayout().getTellalinVideoBufferProgress().setVisibility(visibility);
                break;
            case "tellalin_tag_video_progress_bar":
                // This case sets INVISIBLE whatever visibility is passed; the bar becomes VISIBLE
                // again only through showMessage with the same tag.
                adLayout.getScreenLayout().getTellalinVideoProgressBar().setVisibility(View.INVISIBLE);
                break;



        }
    }

    @Override
    public void showMessage(String tag, String message) {
        switch (tag)
        {
            case "tellalin_tag_skip_text":
                adLayout.getScreenLayout().getTellalinSkipText().setText(message);
                break;
            case "tellalin_tag_incent_text":
                adLayout.getScreenLayout().getTellalinIncentText().setText(message);
                break;
            case "tellalin_tag_video_progress_bar":

                adLayout.getScreenLayout().getTellalinVideoProgressBar().setVisibility(View.VISIBLE);
                adLayout.getScreenLayout().getTellalinVideoProgressBar().setProgress(Integer.valueOf(message));

                break;

        }
    }

    /**
     * Needs both mediaPlayer and adLayout to be non-null, since it registers listeners on both;
     * initVideoPlayer calls it right after creating the player.
     */
    protected void setupListeners() {
        bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                presenter.onBufferUpdate(percent);
            }
        };

        infoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                presenter.handleMediaInfo(what);
                // Returning true for every info code marks each one as handled.
                return true;
            }
        };

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepared is set before onPlayerPrepared, so anything triggered from there sees
                // getVideoDuration() return the real duration instead of 0.
                prepared = true;
                onPlayerPrepared(mp);
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;

                // The duration is read here, before the player can be released below. Once
                // mediaPlayer is null, getVideoDuration() would report 0.
                MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(
                        context,
                        AnalyticsEvent.AD_EVT_COMPLETE,
                        getVideoDuration());

                if (mp == null) return;
                if (bufferingListener != null) mp.setOnBufferingUpdateListener(null);
                // Only full-screen (NONE) ads release the player when playback ends; outstream ads
                // keep the completed player.
                if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) {
                    mp.stop();
                    mp.release();
                    mediaPlayer = null;
                }
                presenter.stopTimer();
                presenter.setupPlayerControls();
            }
        });

        // Every touch is consumed. Before preparation it is dropped, and after that it is passed
        // to vrLibrary even while the info pop-up is open.
        adLayout.getTellalinPlayerContainer().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent e) {

                // Only listen once the video is prepared for playback
                if (!prepared) return true;

                vrLibrary.forceTouchEvent(e);
                Logger.d("tap detected during video play, checking for url to open...");

                // Ignore taps while the info pop-up is shown
                if (isInfoPopupVisible()) return true;

                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // On ACTION_UP the click reaches the presenter 100 ms later, through a Handler
                    // on the UI thread's looper.
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.handleClick(view);
                        }
                    }, 100);
                }
                return true;
            }
        });

        // An error releases the player, stops the timer and is then treated like a skip. Returning
        // true tells MediaPlayer that the error is handled, so the completion listener is not
        // called as well.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("Media Player Error. what : " + what + " extra : " + extra);
                Logger.e("error playing video media, try again later!");
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mediaPlayer = null;
                }
                presenter.stopTimer();
                presenter.handleSkipClick();
                return true;
            }
        });

        if(null != adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp()) {
            adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.handleClick(v);
                }
            });
        }

        if(null != adLayout.getTellalinInfoPopupView()) {
            adLayout.getTellalinInfoPopupView().setOnReportSubmitListener(new ReportSubmitListener() {
                @Override
                public void onSubmit(String selectedOption, String email, String comments) {
                    // The report carries the furthest playback position reached, in milliseconds.
                    presenter.submitInfoPopup(selectedOption, email, comments, getPlaybackPosition());
                }

                @Override
                public void onClose() {
                    int color_p;
                    color_p = Color.parseColor("#50ffffff");
                    adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setColorFilter(color_p);
                    // playbackAllowed is restored before presenter.resumePlayback(), since
                    // startPlayer() refuses to start while it is false.
                    setPlaybackAllowed(true);
                    presenter.handleClick(adLayout.getScreenLayout().getImgBtnTriggerInfoPopUp());
                    presenter.resumePlayback();
                }
            });
        }

        adLayout.getScreenLayout().getTellalinSkipButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("video skip requested! confirming...");
                presenter.handleClick(v);
            }
        });

        adLayout.getScreenLayout().getTellalinAudioStateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.handleClick(v);
            }
        });

        adLayout.getScreenLayout().getTellalinClickThroughView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore clicks while the info pop-up is shown
                if (isInfoPopupVisible()) return;
                presenter.handleClick(view);
            }
        });



        adLayout.getScreenLayout().getImgViewReplay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.handleClick(view);
            }
        });

        adLayout.getScreenLayout().getTellalinClickThroughView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore clicks while the info pop-up is shown
                if (isInfoPopupVisible()) return;
                presenter.handleClick(view);
            }
        });



    }

    @Override
    public void onAdClosed(boolean finished) {
        adLayout.releaseOverlay();
        releasePlayer();
        savedPosition = 0;

        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            if ((!adCampaign.isReplay && adCampaign.getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_NONE) || adCampaign.isClosed) {
                ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_TELLALIN, finished);
            }
        }
    }

    @Override
    public void addHotspot(AdEvent event) {
        double xPos = event.getPixelX();
        double yPos = event.getPixelY();

        double x = event.getLookAtX();

        double y = event.getLookAtY();

        String text = event.getText();
        Bitmap icon = event.getBitmap();

        MDPosition position = MDPosition.newInstance();
        position.setPixelX(xPos).setPixelY(yPos).calculateLookAt(x,y);

        // A pick on the 4×4 hotspot comes from a tap on the player, whose own click handles it.
        MDHotspotBuilder hotspotBuilder = MDHotspotBuilder.create().size(4f, 4f).provider(new MDVRLibrary.IBitmapProvider() {
            @Override
            public void onProvideBitmap(MDVRLibrary.BitmapHelper bitmapHelper) {
                bitmapHelper.setBitmap(icon);
            }
        }).position(position).listenClick(new MDVRLibrary.ITouchPickListener() {
            @Override
            public void onHotspotPicked(MDHotspot hotspot) {
            }
        });

        MDHotspotPlugin hotspotPlugin = new MDHotspotPlugin(hotspotBuilder);
        vrLibrary.addPlugin(hotspotPlugin);

    }

    @Override
    public void updateMuteButton(boolean muted) {
        // The button's checked state means sound on, so muted true gives setChecked(false) and
        // muted false gives setChecked(true).
        adLayout.getScreenLayout().getTellalinAudioStateButton().setChecked(muted ? false : true);
    }

    @Override
    public void setVideoUri(Uri videoUri) throws IOException {
        if (mediaPlayer == null) return;
        presenter.initRotationListener();
        mediaPlayer.setDataSource(context, videoUri);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void setPlaybackAllowed(boolean allowed) {
        playbackAllowed = allowed;
    }

    /**
     * Runs from the prepared listener. It resets completed, starts video tracking with the real
     * duration, attaches the info listener on API 17 and up or the buffering listener below that,
     * then rescales the layout and tells vrLibrary about the player.
     */
    public void onPlayerPrepared(MediaPlayer mp) {
        completed = false;
        MoatTrackerManager.getInstance().getTracker().prepareVideoTracking(presenter.getCampaign());
        MoatTrackerManager.getInstance().getTracker().startVideoTracking(
            context,
                adLayout,
            presenter.getCampaign(),
            mp.getDuration());

        if (Build.VERSION.SDK_INT >= 17) {
            mp.setOnInfoListener(infoListener);
        } else {
            mp.setOnBufferingUpdateListener(bufferingListener);
        }

        mediaPlayer = mp;
        // The scale is the video's aspect ratio as a float; for example, 3840 by 1920 gives 2.0.
        // The flag is true for any outstream type whose value is not 0.
        adLayout.setScale((float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight(), adConfig.outStreamVideoType.getValue() != 0);
        presenter.setupVideoExtraActions();

        if (vrLibrary != null) {
            vrLibrary.notifyPlayerChanged();
        }
    }

    @Override
    public void onContentPaused() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (getActivity() != null && getActivity() instanceof TellalinAdActivity)
            ((TellalinAdActivity)getActivity()).onPlayerStopped(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onContentPrepared() {

        // In-feed ads notify the delegate directly, while other modes report to the hosting
        // TellalinAdActivity.
        if (adConfig != null && OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
            AdManager.getInstance().getDelegateHelper().notifyAdReady(adConfig, adNetworkInfo);
        } else {
            if (getActivity() == null) return;
            if (getActivity() != null && getActivity() instanceof TellalinAdActivity)
                ((TellalinAdActivity) getActivity()).onAdPrepared(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public void onContentResumed() {
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity)
            ((TellalinAdActivity)getActivity()).onAdResumed(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void setIdleText(String text) {

    }

    @Override
    public void showOverlay(String overlayUrl, String baseUrl) {

    }

    @Override
    public void onContentStopped() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (getActivity() != null && getActivity() instanceof TellalinAdActivity)
            ((TellalinAdActivity)getActivity()).onPlayerReleased(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onFinish() {
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity)
            ((TellalinAdActivity)getActivity()).onAdFinished(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onVideoStarted() {
        if (getActivity() instanceof TellalinAdActivity)
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onGratified() {
        if (getActivity() instanceof TellalinAdActivity)
            ((TellalinAdActivity) getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onVideoCompleted() {
        if (getActivity() instanceof TellalinAdActivity)
            ((TellalinAdActivity) getActivity()).onAdCompleted(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onVideoFailed() {
        if (getActivity() instanceof TellalinAdActivity)
            ((TellalinAdActivity) getActivity()).onAdFailed(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public boolean isInfoPopupVisible() {
        return adLayout.getTellalinInfoPopupView() != null && adLayout.getTellalinInfoPopupView().getVisibility() == View.VISIBLE;
    }

    @Override
    public int getVideoDuration() {
        // This returns the duration whenever the player exists and is prepared, and 0 otherwise.
        return (mediaPlayer == null || !prepared) ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public boolean hasVideoActions() {
        return false;
    }

    @Override
    public int getOsPlayState() {
        return 0;
    }

    @Override
    public void startPlayer() {
        // Playback starts only when all three hold: a player exists, playbackAllowed is true
        // (setPlaybackAllowed), and onPrepared has fired. Otherwise the call does nothing.
        if (mediaPlayer != null && isPlaybackAllowed() && prepared) {
            // The timer gets the remaining time. For example, a 30000 ms video with 12000 ms
            // reached gives startTimer(18000, 3).
            presenter.startTimer(getVideoDuration() - getPlaybackPosition(), 3);
            presenter.onMediaPlayerReady(mediaPlayer);
            // With savedPosition at 0 the player simply starts from where it stands, which after a
            // fresh prepare is the beginning.
            if (savedPosition > 0) {
                mediaPlayer.seekTo(savedPosition);
            }
            mediaPlayer.start();

            MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(
                context,
                AnalyticsEvent.AD_EVT_PLAYING,
                savedPosition);
        }
    }

    @Override
    public void pausePlayer() {
        if (mediaPlayer != null) {
            // The player is paused, not released, so startPlayer() can later seek to
            // savedPosition and start it again.
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            presenter.stopTimer();
            // Because getPlaybackPosition takes the larger value, pausing never moves
            // savedPosition backwards: saved 12000 with current 9000 keeps 12000.
            savedPosition = getPlaybackPosition();

            MoatTrackerManager.getInstance().getTracker().dispatchVideoEvent(
                context,
                AnalyticsEvent.AD_EVT_PAUSED,
                savedPosition);
        }
    }

    // Furthest of the saved and the current playback position
    @Override
    public int getPlaybackPosition() {
        // Returns 0 whenever the player is null, even if savedPosition holds a value. Example:
        // saved 5000 and current 7000 give 7000.
        return (mediaPlayer != null) ? (savedPosition > mediaPlayer.getCurrentPosition()) ? savedPosition : mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isPlaybackAllowed() {
        return playbackAllowed;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the data source and tracking calls; onCreateView overwrites it with the
        // activity.
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (vrLibrary != null) {
            // Lets the VR library adjust to the activity's new orientation; before initVideoPlayer
            // has run there is no library, and nothing happens.
            vrLibrary.onOrientationChanged(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        if (Build.VERSION.SDK_INT >= 14) {
            // Applies the device default theme to the host activity's theme on API 14 and up, with
            // force set to true.
            getActivity().getTheme().applyStyle(android.R.style.Theme_DeviceDefault, true);
        }

        /*--------------LOAD ARGUMENTS-----------------*/
        loadArguments();

        MoatTrackerManager.getInstance().createTracker(adCampaign);

        /*---------------------CREATE THE PRESENTER---------------*/
        presenter = new VideoAdController(context, adCampaign, adNetworkInfo, adConfig);
        presenter.attachPlayer(this);
        /*------------------INFLATE THE VIEW------------------------*/
        adLayout = (BaseAdLayout) presenter.createView();
        if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Make sure the fragment is a mere 10x10 when used in outstream mode.
            adLayout.setLayoutParams(new FrameLayout.LayoutParams(10,10));
            adLayout.setPadding(10, 10, 10, 10);
        }

        return adLayout;
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter and frees the VR library when the fragment is destroyed; both are
        // null-checked, since either may never have been created.
        super.onDestroy();
        if (presenter != null) {
            presenter.onDetach();
        }

        if (vrLibrary != null) {
            vrLibrary.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is blocked via setPlaybackAllowed(false). onResume sets it back to true but
        // does not start the player itself.
        if (presenter != null) {
            // pausePlayer() stores the position and stops the timer before playback is blocked and
            // the controls are hidden.
            pausePlayer();
            setPlaybackAllowed(false);
            presenter.hideControls();
        }

        if (vrLibrary != null) {
            vrLibrary.onPause(getActivity());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This re-allows playback after onPause. Starting it is still left to a startPlayer() call.
        setPlaybackAllowed(true);
        // Shows the 360 icon again on each resume. The surface holder is later set to OPAQUE,
        // after the VR library and the controls have been resumed.
        adLayout.getScreenLayout().getImgIcon360().setVisibility(View.VISIBLE);

        if (vrLibrary != null) {
            vrLibrary.onResume(getActivity());
        }

        if (presenter != null)
            presenter.showControls();

        adLayout.getTellalinSurfaceholder().setFormat(PixelFormat.OPAQUE);
    }

    @Override
    public void onStop() {
        // Calls presenter.onAttach() when the fragment stops.
        super.onStop();

        if (presenter != null) {
            presenter.onAttach();
        }

        Logger.d("MediaPlayer onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The slide-in moves a view from one full height of itself below its place up to its place
        // in 300 ms; the slide-out does the reverse.
        slideInAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(300);

        slideOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        slideOutAnimation.setDuration(300);

        presenter.getBrandingText();

        // Only full-screen ads create the player here. In outstream modes mediaPlayer stays null
        // until initVideoPlayer() is called, and the player methods return early or report 0.
        if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) {
            initVideoPlayer();
        }
    }
}
