/*
 * Contract for a view that hosts an ad: show and hide hooks, a detach callback, its view state and
 * a permission listener.
 */
package com.tellalin.sdk.ad.card;

import com.tellalin.sdk.listeners.PermissionResultListener;

public interface AdViewHost {

    interface ViewState {

    }

    void hideControls();

    void showControls();

    void onViewDetached();

    ViewState getViewState();

    PermissionResultListener getVideoListener();
}
