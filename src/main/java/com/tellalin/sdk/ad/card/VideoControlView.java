/*
 * Declares what a video ad card's view must provide beyond the PlaybackListener callbacks. It
 * covers attaching controls for an ad creative, toggling elements by selector, loading a video by
 * Uri, and reporting playback state, position and duration. It also covers volume and mute
 * display, the playback-allowed flag, and lifecycle notices such as start, gratification,
 * completion, failure and close.
 */
package com.tellalin.sdk.ad.card;

import android.net.Uri;
import android.view.View;

import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.AdEvent;

import java.io.IOException;

public interface VideoControlView extends PlaybackListener {

    public void attachControls(View view, AdCreative creative);

    public void setElementVisibility(String selector, int visibility);

    public void showMessage(String message, String value);

    /**
     * Declares the checked IOException, so every caller has to handle a Uri that cannot be loaded.
     */
    public void setVideoUri(Uri uri) throws IOException;

    public boolean isPlaying();

    public void addHotspot(final AdEvent event);

    public int getVideoDuration();

    public int getOsPlayState();

    public int getPlaybackPosition();

    public void onAdClosed(boolean finished);

    public void setPlayerVolume(int leftVolume, int rightVolume);

    public boolean isPlaybackAllowed();

    /**
     * Setter paired with isPlaybackAllowed above; the two read and write the same permission flag.
     */
    public void setPlaybackAllowed(boolean allowed);

    public void setIdleText(String text);

    public void updateMuteButton(boolean muted);

    /** The video started playing for the first time. */
    public void onVideoStarted();

    /** The user earned the ad's reward. */
    public void onGratified();

    /** The video played to its end. */
    public void onVideoCompleted();

    /** The video could not be played. */
    public void onVideoFailed();

    public void showOverlay(String overlayUrl, String baseUrl);

    public boolean isCompleted();

    public boolean hasVideoActions();

    public boolean isInfoPopupVisible();

    public void pausePlayer();

    public void startPlayer();
}
