package com.zalteza.zapr.videosdk.vastplayer.util;

import android.content.Context;

/**
 * Stand-in for the Zapr VAST player SDK's loader (vendor SDK, not available): the context holder
 * that the player's VAST parser is built with.
 */
public class VastDownloader {
    private final Context context;

    public VastDownloader(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
