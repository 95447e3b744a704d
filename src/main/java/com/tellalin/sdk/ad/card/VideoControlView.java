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

    public void setVideoUri(Uri uri) throws IOException;

    public boolean hasError();

    public void trackEvent(final AdEvent event);

    public int getCurrentPosition2();

    public int getDuration();

    public int getVolume();

    public void onAdClosed(boolean finished);

    public void setVideoSize(int width, int height);

    public boolean isFullscreen();

    public void setFullscreen(boolean fullscreen);

    public void loadUrl2(String url);

    public void setMuted2(boolean muted);

    /** The video started playing for the first time. */
    public void onVideoStarted();

    /** The user earned the ad's reward. */
    public void onGratified();

    /** The video played to its end. */
    public void onVideoCompleted();

    /** The video could not be played. */
    public void onVideoFailed();

    public void invokeJs(String url, String selector);

    public boolean isInteractive();

    public boolean isPaused();

    public boolean isLoaded();

    public void reset();

    public void release();
}
