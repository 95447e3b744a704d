// Stand-in for the YouTube Android Player API com.google.android.youtube.player.YouTubePlayerView:
// initialize() hands a plain player to the listener on the main thread (or reports
// DEVELOPER_KEY_INVALID for an empty key); the player has no video service behind it and writes
// what it is asked to do to logcat under the tag "YouTubePlayer".
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public static final String TAG = "YouTubePlayer";

    public YouTubePlayerView(Context context) {
        super(context);
        if (!(context instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("A YouTubePlayerView can only be created with an Activity which extends YouTubeBaseActivity as its context.");
        }
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                }
            }
        });
    }

    private static final class Player implements YouTubePlayer {
        private OnFullscreenListener fullscreenListener;
        private String videoId;
        private boolean released;

        private void check() {
            if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            check();
            // Stored but never called here, unlike YouTube's player, which reports each change of
            // fullscreen to it.
            fullscreenListener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            check();
            this.videoId = videoId;
            Log.i(TAG, "loadVideo " + videoId);
        }

        @Override
        public void play() {
            check();
            Log.i(TAG, "play " + videoId);
        }

        @Override
        public void pause() {
            check();
            Log.i(TAG, "pause " + videoId);
        }

        @Override
        public void release() {
            released = true;
            Log.i(TAG, "release");
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            check();
            Log.i(TAG, "style " + style);
        }
    }
}
