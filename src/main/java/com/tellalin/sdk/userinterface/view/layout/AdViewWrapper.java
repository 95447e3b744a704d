package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tellalin.overlay.AdEventListener;
import com.tellalin.sdk.ad.card.BaseAdCard;
import com.tellalin.sdk.ad.card.MraidBridge;

/**
 * Connects an MraidBridge ad view to a BaseAdLayout, passing the bridge's content and expand
 * events on to that layout.
 */
public class AdViewWrapper
        implements AdEventListener {
    private MraidBridge adView = null;
    private BaseAdLayout callback;

    /**
     * Create the view and add to the layout
     *
     * @param callback  : Callback to the BaseAdLayout
     * @param context   : The context object
     * @param adContent : The ad content
     * @param tellalinId   : The TELLALIN ID
     */
    View createAdView(BaseAdLayout callback, Context context, String adContent, String tellalinId,
                             BaseAdCard baseAdCard) {
        // The callback is stored before fetchContent, because the listener methods below use it as
        // soon as content events arrive.
        this.callback = callback;

        // The listener is set before fetchContent, so no event from that fetch is missed.
        adView = new MraidBridge(context, false, 4);
        adView.setListener(this);
        final View view = adView.getView();

        adView.setOrientation(Color.TRANSPARENT);
        adView.fetchContent(adContent, tellalinId, baseAdCard);

        return view;
    }

    @Override
    public void onContentReady() {
        callback.updateLayoutForOrientation();
    }

    @Override
    public void onOpenIntent(String url) {
        callback.resumeFragment();
    }

    @Override
    public void onExpanded() {
        // While the ad is expanded, the layout is paused. onClosed resumes it.
        callback.pauseFragment();
    }

    @Override
    public void onClosed() {
        callback.resumeFragment();
    }

    @Override
    public void onClicked() {
        // NA
    }

    /**
     * Release the ad view
     */
    void releaseAdView() {
        adView.releaseLayout();
        adView.stopSensors();
    }
}
