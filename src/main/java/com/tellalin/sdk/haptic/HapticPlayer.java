package com.tellalin.sdk.haptic;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.tellalin.sdk.debugging.Logger;

/**
 * Plays a campaign's haptic effect with the device vibrator: the effect is a pattern of
 * comma-separated millisecond pauses and pulses ("0,200,100,200"), repeated while the video plays.
 */
public class HapticPlayer {
    private final String name;
    private final String effect;
    private Vibrator vibrator;
    private long[] pattern;
    private MediaPlayer mediaPlayer;

    /**
     * The context is not kept. initialize must run before start, or start does nothing.
     */
    public HapticPlayer(String name, Context context, String effect) {
        this.name = name;
        this.effect = effect;
    }

    public void initialize(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            // A null effect, an empty one, or any part that is not a number throws here. The catch
            // below then clears the pattern, so start does nothing.
            String[] parts = effect.split(",");
            pattern = new long[parts.length];
            for (int i = 0; i < parts.length; i++) pattern[i] = Long.parseLong(parts[i].trim());
        } catch (Throwable t) {
            Logger.printStackTrace(name + ": bad haptic effect " + effect, t);
            pattern = null;
        }
    }

    public void setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
    }

    public void start() {
        // Repeat index 0 loops the whole pattern until stop. The first value is the wait before
        // the first pulse.
        if (vibrator != null && pattern != null && pattern.length > 0) vibrator.vibrate(pattern, 0);
    }

    public void stop() {
        if (vibrator != null) vibrator.cancel();
    }

    public void release() {
        // Stops before dropping the vibrator, since a repeating pattern would otherwise keep
        // running.
        stop();
        vibrator = null;
        mediaPlayer = null;
    }
}
