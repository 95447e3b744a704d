/*
 * Wraps one lazily built MRAID view layout and forwards device state, styling and ad loading to
 * it. getOrCreateLayout must run before any setter, loadAd or closeLayout, since those methods use
 * the layout field directly. The constructor flags decide whether the layout is the web-archive
 * variant opened with a custom URL or the plain one. Ad type 2 also starts and then resumes Moat
 * web view tracking after the content load call.
 */
package com.tellalin.sdk.player;

import android.content.Context;
import android.location.Location;

import com.tellalin.overlay.MraidCallback;
import com.tellalin.sdk.ad.card.BaseAdCard;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.userinterface.view.layout.WebArchiveLayout;

public class MraidController {

    private final Context context;
    private final boolean isFullScreen;

    private TellalinMRAIDViewLayout layout;

    /**
     * Left false by the three-argument constructor, so that path always builds the plain layout.
     */
    private boolean useCustomLayout;
    
    private String customUrl;
    
    private final int adType;

    public MraidController(Context context, boolean isFullScreen, int adType) {
        this.context = context;
        this.isFullScreen = isFullScreen;
        this.adType = adType;
    }

    public MraidController(Context context, boolean isFullScreen, boolean useCustomLayout, String customUrl, int adType) {
        this.context = context;
        this.isFullScreen = isFullScreen;
        this.adType = adType;
        this.useCustomLayout = useCustomLayout;
        this.customUrl = customUrl;        
    }

    public TellalinMRAIDViewLayout getOrCreateLayout() {
        if (layout == null) {
        	// Built only on the first call; later calls return this same instance.
        	layout = ( useCustomLayout ) ? new WebArchiveLayout(context,isFullScreen,customUrl):new TellalinMRAIDViewLayout(context,isFullScreen);
        }
        return layout;
    }

    public void setScale(double scale) {
        layout.updateScale(scale);
    }

    public void setAcceleration(double x, double y, double z) {
        layout.updateAcceleration(x,y,z);
    }

    public void setBackground(int color) {
        layout.setBackgroundColor(color);
    }

    public void setDeviceLocation(Location location) {
        layout.setCurrentLocation(location);
    }

    public void setNetwork(String type) {
        layout.setCurrentNetwork(type);
    }

    public void loadAd(String url, String content, MraidCallback callback, BaseAdCard card) {
        // Type 2 reads card.getCampaign(), so card must be non-null for it, and tracking is
        // started on the layout's web view only after loadContent has run.
        if (adType == 2) {
            layout.loadContent(url, content, callback, adType, card);
            MoatTrackerManager.getInstance().getTracker().startWebViewTracking(layout.getWebView(), card.getCampaign());
            MoatTrackerManager.getInstance().getTracker().resumeWebViewTracking();
        } else
            layout.loadContent(url, content, callback, adType, card);
    }

    public void closeLayout() {
        layout.closeView();
    }

    /**
     * Unlike getOrCreateLayout, this returns null if no layout has been built yet.
     */
    public TellalinMRAIDViewLayout getExistingLayout() {
        return layout;
    }
}
