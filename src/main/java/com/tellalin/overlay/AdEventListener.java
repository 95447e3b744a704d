package com.tellalin.overlay;

/**
 * Events of an MRAID ad view. MraidBridge calls the first five; AdViewWrapper implements them under
 * the names they default to.
 */
public interface AdEventListener {

    default void onReady() {
        onContentReady();
    }

    default void showAlert(String url) {
        onContentFailed(url);
    }

    default void onClose() {
        onExpanded();
    }

    default void isViewable() {
        onClicked();
    }

    default void onDismiss() {
        onCollapsed();
    }

    default void onContentReady() {
    }

    default void onContentFailed(String url) {
    }

    default void onExpanded() {
    }

    default void onCollapsed() {
    }

    default void onClicked() {
    }
}
