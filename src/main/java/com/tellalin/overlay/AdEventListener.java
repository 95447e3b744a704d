package com.tellalin.overlay;

/**
 * Events of an MRAID ad view, fired by MraidBridge.
 */
public interface AdEventListener {

    default void onContentReady() {
    }

    default void onOpenIntent(String url) {
    }

    default void onExpanded() {
    }

    default void onClosed() {
    }

    default void onClicked() {
    }
}
