package com.tellalin.sdk.listeners;

import android.media.MediaPlayer;
import android.view.View;

public interface VideoViewListener {

    void showAlert(String content);

    void onVideoPrepared(MediaPlayer player);

    void onSeek(int i);

    void onTick(int left);

    void onShow();

    void onHide();

    void onSkip();

    void onClose();

    void onMuteChanged(boolean isMute);

    /**
     * Notifies a second kind of dismissal, separate from onClose.
     */
    void onDismiss2();

    /**
     * Returns whether the touch was consumed.
     */
    boolean onTouch2(View v);
}
