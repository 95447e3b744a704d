/*
 * Watches a content URI and calls the listener only when the changed URI's last segment is
 * volume_music_speaker or volume_music_headphone, ignoring case.
 */
package com.tellalin.sdk.listeners;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.tellalin.sdk.debugging.Logger;

public class VolumeChangeObserver extends ContentObserver {
    private VolumeChangeListener listener = null;

    public VolumeChangeObserver(Handler handler, VolumeChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The single-argument form passes a null URI, and the two-argument form never forwards a
        // null URI, so changes arriving this way never reach the listener.
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.d("Audio Change called " + selfChange + " URI : " + uri);
        if (uri != null && ("volume_music_speaker".equalsIgnoreCase(uri.getLastPathSegment())
                || "volume_music_headphone".equalsIgnoreCase(uri.getLastPathSegment()))) {
            if (listener != null) {
                listener.onVolumeChanged();
            }
        }
    }

    public interface VolumeChangeListener {
        void onVolumeChanged();
    }
}
