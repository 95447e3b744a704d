/*
 * Hosts the out-stream ad player inside a ViewGroup that the caller supplies. bind stores the
 * container and the activity. addPlayerLayout then creates the player once, forces the container's
 * height to 300 px and adds the player to it. onViewCreated sizes the ad layout, installs the
 * scroll listener, and either starts the video or flags it as paused due to scroll. onViewCreated
 * dereferences playerLayout, so addPlayerLayout has to run before the view is created.
 */
package com.tellalin.sdk.ads.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;

public class ViewGroupAdFragment extends OutStreamAdFragment {

    private Context context;
    private int orientation;
    private ViewGroup container;

    /**
     * Stores the current orientation when it differs from the stored one, returning true only on
     * that first layout pass after a change.
     */
    private boolean isOrientationChanged() {
        if (orientation != context.getResources().getConfiguration().orientation) {
            orientation = context.getResources().getConfiguration().orientation;
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlayerVisible() {
        // Visibility here comes wholly from the superclass, since no list position is involved.
        return super.isPlayerVisible();
    }

    public void bind(ViewGroup container, Activity context) {
        this.context = context;
        this.container = container;
    }

    public void addPlayerLayout() {
        // Repeated calls do nothing once the player exists, so the listener and the view are added
        // only once.
        if (playerLayout == null) {
            playerLayout = new TellalinOutStreamAdPlayerLayout(context, this);

            playerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (isOrientationChanged()) {
                        RelativeLayout.LayoutParams adLayoutParams;
                        // Landscape and portrait get identical 300 px centred params. Any other
                        // orientation, or a null adLayout, leaves the layout unchanged.
                        int orient = context.getResources().getConfiguration().orientation;
                        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
                            if (adLayout == null) {
                                return;
                            }
                            adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
                        } else if (orient == Configuration.ORIENTATION_PORTRAIT) {
                            if (adLayout == null) {
                                return;
                            }
                            adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
                        } else {
                            return;
                        }
                        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adLayout.setLayoutParams(adLayoutParams);
                    }
                }
            });
            RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
            playerLayout.setLayoutParams(listParams);
            // The container's current params are edited in place, so the container must already
            // have layout params. Without them this throws NullPointerException.
            ViewGroup.LayoutParams containerParams = container.getLayoutParams();
            containerParams.height = 300;
            container.setLayoutParams(containerParams);
            playerLayout.setId(1012);
            container.addView(playerLayout);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        orientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adLayout.setLayoutParams(adLayoutParams);
        playerLayout.setScrollListener();
        // Starts the video only once and only when the superclass reports the player visible.
        // Otherwise the player is marked as paused due to scroll.
        if (isPlayerVisible() && !hasStarted) {
            hasStarted = true;
            ((InterstitialVideoView) adLayout.getTellalinVideoView()).start();
        } else {
            playerLayout.isPausedDuetoScroll = true;
        }
    }

}
