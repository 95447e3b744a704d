package com.tellalin.sdk.utils;

/** Ids of the views the SDK builds in code. */
public final class ViewIds {
    /**
     * These must stay distinct from each other and from other ids in the same view tree, or
     * findViewById returns the wrong view.
     */
    public static final int PLAYER_VIEW_ID = 1016;
    public static final int OVERLAY_VIEW_ID = 1017;

    private ViewIds() {
    }
}
