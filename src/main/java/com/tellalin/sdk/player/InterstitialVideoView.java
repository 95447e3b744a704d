/*
 * Wraps VideoView by registering itself as the MediaPlayer's prepared, info, completion and error
 * listener and forwarding each event to a VideoViewListener. Along the way it keeps its own
 * play/pause state, resume position and completion flag. setListener must be called before
 * playback or touch input because nearly every callback dereferences listener. setListener also
 * reads the system music volume and builds a content observer that mirrors later volume changes
 * onto the player. pause and resume unregister and register that observer while saving and
 * restoring the position, and suspend writes the saved stream volume back. mediaPlayer is assigned
 * only from player callbacks, so volume calls made before a callback fail.
 */
package com.tellalin.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.tellalin.sdk.ad.card.VideoAdPresenter;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.PlayerState;
import com.tellalin.sdk.listeners.VideoViewListener;
import com.tellalin.sdk.listeners.VolumeChangeObserver;

public class InterstitialVideoView extends VideoView implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {

    private VideoViewListener listener;
    /**
     * Stays null until a prepared, info or buffering callback arrives, and suspend clears it
     * again.
     */
    MediaPlayer mediaPlayer;
    private boolean muted = false;
    /**
     * Holds the last music-stream level that was read. setMuted(true) and suspend write it back to
     * the stream.
     */
    private int savedVolume;
    /**
     * Millisecond position that resume seeks to. It is updated on pause and completion and reset
     * by restart.
     */
    private int savedPosition;
    private boolean completed = false;
    private PlayerState playerState = PlayerState.VIDEO_PLAYER_NONE;
    private AudioManager audioManager;
    private VolumeChangeObserver volumeObserver;
    private VideoAdPresenter presenter;

    /**
     * Set by onError and never cleared in this class.
     */
    public boolean hasError;

    public InterstitialVideoView(Context context) {
        super(context);
    }

    private void initVolumeControl() {
        // The AudioManager and the initial volume are read only on the first call; later calls
        // only rebuild the observer.
        if (audioManager == null) {
            audioManager = (AudioManager) this.getContext().getSystemService(
                    Context.AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // muted becomes true when the stream volume is above zero, so a level of 7 gives true
            // and a level of 0 gives false; the listener receives that value.
            muted = savedVolume == 0 ? false : true;
            listener.onMuteChanged(muted);
        }

        // The observer is only built here; it starts receiving settings changes when resume
        // registers it.
        volumeObserver = new VolumeChangeObserver(new Handler(),
                new VolumeChangeObserver.VolumeChangeListener() {
                    @Override
                    public void onVolumeChanged() {
                        try {
                            if(audioManager != null){
                                savedVolume = audioManager
                                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                                Logger.i("Audio Current value " + savedVolume);
                                // Any system settings change re-reads the music volume. Above zero
                                // sets full player volume with muted true, and zero silences the
                                // player with muted false. A null mediaPlayer throws, which the
                                // catch below logs.
                                if (savedVolume > 0) {
                                    Logger.d("UnMute The Player");
                                    mediaPlayer.setVolume(1.0f, 1.0f);
                                    muted = true;
                                    listener.onMuteChanged(true);
                                } else if (savedVolume == 0) {
                                    Logger.d("Mute The Player");
                                    mediaPlayer.setVolume(0.0f, 0.0f);
                                    muted = false;
                                    listener.onMuteChanged(false);
                                }
                            }
                        } catch (Exception e) {
                            Logger.printStackTrace("Setting observer failed", e);
                        }
                    }
                });
    }

    public void setListener(VideoViewListener listener) {
        this.listener = listener;
        this.setOnPreparedListener(this);
        // The info listener is attached only on API 17 and above; older versions get a buffering
        // listener in onPrepared instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.setOnInfoListener(this);
        }
        this.setOnCompletionListener(this);
        this.setOnErrorListener(this);

        initVolumeControl();

    }

    /**
     * true sets full player volume and writes savedVolume back to the music stream, while false
     * silences only the player and leaves the stream alone. The flag is updated before any call
     * that can throw, and a failure such as a null mediaPlayer is logged and swallowed.
     */
    public void setMuted(boolean bool) {
        try {
            if (bool) {
                muted = true;
                mediaPlayer.setVolume(1.0f, 1.0f);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            } else {
                muted = false;
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        } catch (Throwable err) {
            Logger.e("Mute Failed");
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public PlayerState getVideoPlayerState() {
        return playerState;
    }

    /**
     * Clearing completed is required, because otherwise resume returns early; with the position
     * reset, playback restarts from 0.
     */
    public void restart() {
        completed = false;
        savedPosition = 0;
        this.resume();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        mediaPlayer = player;
        listener.onBufferingUpdate(percent);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        completed = true;
        // Records the end position, so a later resume without restart seeks to the end.
        savedPosition = getCurrentPosition();
        listener.onPlaybackCompleted();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        hasError = true;

        listener.onPlaybackError("MediaPlayer = " + player + "what = " + what + "extra = " + extra);
        // Returns false, so the error is not reported as handled.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        mediaPlayer = player;
        listener.onInfo(what);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mediaPlayer = player;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            player.setOnBufferingUpdateListener(this);
        }
        listener.onVideoPrepared(player);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP reaches the listener, and its result becomes the return value. Every
        // other action is consumed, which keeps the rest of the gesture arriving.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return listener.onTap(this);
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // setPresenter must be called before the view gains or loses window focus, otherwise this
        // throws NullPointerException.
        presenter.setPlaying(hasWindowFocus);
    }

    @Override
    public void pause() {
        // The observer is unregistered before the completed check, so volume tracking stops even
        // after the video has finished.
        getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        if (completed) return;
        super.pause();
        savedPosition = getCurrentPosition();
        // onPlaybackPaused fires only on a play-to-pause transition, so a repeated pause does not
        // notify twice.
        if (playerState == PlayerState.VIDEO_PLAYER_PLAY) {
            listener.onPlaybackPaused();
        }
        playerState = PlayerState.VIDEO_PLAYER_PAUSE;
    }

    @Override
    public void resume() {
        if (completed) return;

        // The seek happens before start, so playback continues from the saved position. start also
        // clears completed and fires onPlaybackStarted on every resume.
        this.seekTo(savedPosition);
        this.start();
        getContext().getContentResolver().registerContentObserver
                (Settings.System.CONTENT_URI, true, volumeObserver);
        // reapply the saved sound state
        setMuted(muted);

        // onPlaybackResumed fires only when coming from PAUSE, so the first resume from NONE does
        // not report it.
        if (playerState == PlayerState.VIDEO_PLAYER_PAUSE) {
            listener.onPlaybackResumed();
        }
        playerState = PlayerState.VIDEO_PLAYER_PLAY;
    }

    public void setPresenter(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    public void setVideoPlayerState(PlayerState state) {
        // States other than PLAY and PAUSE are ignored.
        if (state == PlayerState.VIDEO_PLAYER_PLAY) {
            resume();
        } else if (state == PlayerState.VIDEO_PLAYER_PAUSE) {
            pause();
        }
    }

    @Override
    public void start() {
        super.start();
        completed = false;
        listener.onPlaybackStarted();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        listener.onVideoStopped();
    }

    @Override
    public void suspend() {
        // The stream volume is restored and the observer removed only if initVolumeControl has
        // run. Clearing mediaPlayer makes later volume calls fail until a new player callback
        // arrives.
        if(audioManager != null){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        }
        mediaPlayer = null;
        super.suspend();
    }
}
