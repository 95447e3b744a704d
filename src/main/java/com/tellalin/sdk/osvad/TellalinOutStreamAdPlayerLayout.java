package com.tellalin.sdk.osvad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.ads.fragment.OutStreamAdFragment;

/**
 * The view an out-stream ad is placed in (a list row, a view group or over a web page). Once it is
 * in a window it hosts its fragment's player, and while scrolling it pauses the ad when the player
 * leaves the screen and resumes it when it comes back.
 */
@SuppressLint("ViewConstructor")
public class TellalinOutStreamAdPlayerLayout extends RelativeLayout {

    /** Set while playback waits for the player to scroll back on screen. */
    public boolean isPausedDuetoScroll = false;

    private final OutStreamAdFragment fragment;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public TellalinOutStreamAdPlayerLayout(Context context, OutStreamAdFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // the fragment's view goes into this layout, found by the id the host gave it
        if (!fragment.isAdded() && getContext() instanceof Activity) {
            ((Activity) getContext()).getFragmentManager().beginTransaction()
                    .add(getId(), fragment).commitAllowingStateLoss();
            // so that the SDK takes the player out of the app's view when its ad is done
            AdManager.getInstance().registerPlayerContainer((AdConfig) fragment.getArguments().getSerializable("AD_CONFIG"), fragment);
        }
    }

    public void setScrollListener() {
        if (scrollListener != null) return;
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                boolean visible = fragment.isPlayerVisible();
                if (visible && isPausedDuetoScroll) {
                    isPausedDuetoScroll = false;
                    fragment.resumePlayback();
                } else if (!visible && !isPausedDuetoScroll && fragment.hasStarted && fragment.getOsPlayState() == 1) {
                    // only a playing ad (play button state 1) is paused for scrolling
                    isPausedDuetoScroll = true;
                    fragment.pausePlayback();
                }
            }
        };
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    public void destroyPlayer() {
        if (scrollListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListener = null;
        }
        if (fragment.isAdded()) {
            fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        removeAllViews();
    }

    /** Shown in place of the player after the user reported the ad. */
    public void setFeedbackInfo() {
        TextView info = new TextView(getContext());
        info.setText("Thanks for your feedback. This ad has been removed.");
        info.setTextColor(Color.WHITE);
        info.setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
