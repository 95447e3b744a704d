package com.tellalin.sdk.utils;

/** Content descriptions of the player's controls. */
public final class AccessibilityLabels {
    /**
     * These strings are read aloud by screen readers, so changing one changes what users hear for
     * that control.
     */
    public static final String CLOSE = "Close";
    public static final String SKIP_BUTTON = "Skip button";
    public static final String REPLAY = "Replay";
    public static final String REPLAY_BUTTON = "Replay button";
    public static final String PLAY_BUTTON = "Play button";
    public static final String MUTE_BUTTON = "Mute button";
    public static final String INFO = "Info";
    public static final String INFO_BUTTON = "Info button";
    public static final String CLICK_THROUGH_BUTTON = "Learn more";

    private AccessibilityLabels() {
    }
}
