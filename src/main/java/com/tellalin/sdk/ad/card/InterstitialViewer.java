/*
 * Shows a campaign's interstitial creative in an MRAID web view, reusing the ImageCardViewer flow
 * with its own timer, close and click handling. For rewarded ads with a skip time, it hides the
 * close region and counts down with a skip message, marking the user gratified when the countdown
 * ends. JavaScript can also gratify through InterstitialBridge. Closing fires the gratification
 * event only when the user is gratified and a tracker exists. closeAd then ends viewability
 * measurement, notifies AdManager and the listener on the UI thread and stops the bridge's
 * sensors.
 */
package com.tellalin.sdk.ad.card;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.verification.OmidManager;

public class InterstitialViewer extends ImageCardViewer {


    /**
     * Set by the finished countdown or by gratifyInterstitial on a rewarded ad; read only in
     * close.
     */
    private boolean gratified = false;
    /**
     * Separate from ImageCardViewer's private layout field; createView here fills this one, which
     * the timer and content-ready code use.
     */
    private TellalinMRAIDViewLayout layout;


    public InterstitialViewer(Context context, PlaybackListener listener, AdCampaign campaign, AdNetworkInfo networkInfo, AdConfig config) {
        super(context, listener, campaign, networkInfo, config);
        // Uses the campaign's trackers, since this constructor loads no card.
        trackers = this.campaign.getTrackers();

    }


    @Override
    protected void onTimerTick(long timeMs) {
        // With the default text and 7400 ms left, ## becomes 7 through integer division, giving
        // "You can skip ad in 7 seconds".
        String skipText = getSkipText();
        if (skipText.contains("##"))
            skipText = skipText.replace("##", Long.toString(timeMs / 1000));
        layout.getTellalinSkipText().setText(skipText);
        layout.getTellalinSkipText().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCountdownFinished() {
        // Reaching the end of the skip countdown is what earns the reward.
        gratified = true;
        layout.getTellalinSkipText().setVisibility(View.GONE);
        layout.getCloseRegion().setVisibility(View.VISIBLE);
    }

    @Override
    public void close() {
        // Without a gratification tracker the user is not rewarded even when gratified. Either way
        // the ad closes with finished set to false.
        if (gratified) {
            TellalinEvents event = TellalinEvents.VIDEO_EVENT_GRATIFICATION;

            if (StringUtils.hasTracker(event, campaign)) {
                Logger.i("finally, Interstitial vc is " + campaign.getVc() + "! notify user...");
                fireEvent(event);
                listener.onFinish();
            } else {
                Logger.i("Not gratifying to user as there is no tracker. vc is " + campaign.getVc());
            }
        }
        closeAd(false);
    }

    @Override
    public void onContentReady() {
        // Unlike ImageCardViewer, showCard is not used, so no card duration timer starts.
        listener.onContentPrepared();
        // A skip of 15 on a rewarded ad hides the close region, shows "You can skip ad in 15
        // seconds" and starts a 15000 ms countdown. Otherwise the close region keeps its current
        // visibility.
        if (config.isRewarded && campaign.getSkip() > 0) {
            layout.getCloseRegion().setVisibility(View.GONE);
            String skipText = getSkipText();
            if (skipText.contains("##"))
                skipText = skipText.replace("##", Long.toString(campaign.getSkip()));
            layout.getTellalinSkipText().setText(skipText);
            layout.getTellalinSkipText().setVisibility(View.VISIBLE);
            startTimer(getCampaign().getSkip() * 1000, 2);
        }

        // A non-empty list of measurement providers sets up native OMID measurement with them;
        // otherwise the web view is measured without providers.
        if (campaign.getMeasurementProviderModelList() != null && campaign.getMeasurementProviderModelList().size() > 0) {
            OmidManager.getInstance().setUpNativeAd(layout.getWebView(), campaign.getMeasurementProviderModelList(),
                    layout.getSubViews());
        } else {
            OmidManager.getInstance().setUpNativeWebView(layout.getWebView(), layout.getSubViews());
        }

        fireEvent(TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW);
    }


    @Override
    public void onOpenIntent(String src) {
        // No fallback URL is passed here, unlike ImageCardViewer, which passes the card's.
        mraid.openNativeUrl(src, null);
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onClicked() {
        fireEvent(TellalinEvents.VIDEO_EVENT_VIEW_CLICK);
        AdManager.getInstance().getDelegateHelper().notifyAdClicked(getConfig(), networkInfo);
    }

    /**
     * Reads the skip message from Store and falls back to a default when it is empty per
     * StringUtils.isNotEmpty; ## is the placeholder for seconds.
     */
    public String getSkipText() {
        Store storage = Store.getInstance(context.getApplicationContext());
        String skipText = storage.getSkipConfirmTimerMessage();
        if (!StringUtils.isNotEmpty(skipText))
            skipText = "You can skip ad in ## seconds";
        return skipText;
    }


    @Override
    public View createView() {
        if ((context instanceof TellalinAdActivity) && ((TellalinAdActivity) context).usesCustomLayout()) {
            // The custom-layout key always ends in _1, e.g. offer "abc" gives "abc_1". Display
            // mode 2 is used in both branches.
            String s = campaign.getOfferId() + "_1";
            mraid = new MraidBridge(context,true,true,s,2);
        } else
            mraid = new MraidBridge(context, true, 2);

        mraid.setListener(this);
        layout = (TellalinMRAIDViewLayout) mraid.getView();
        return layout;

    }


    /**
     * JavaScript entry points; neither method closes the ad itself, both only release the layout.
     */
    public class InterstitialBridge implements ViewState {
        InterstitialBridge(Context context) {

        }

        @JavascriptInterface
        public void closeInterstitial() {
            Logger.i(" TellalinInterstitialActivity Closed");
            mraid.releaseLayout();
        }

        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.i(" TellalinInterstitialActivity gratify");
            if (getConfig().isRewarded) {
                Logger.i("Interstitial is incentivised!");
                // Only rewarded configs set the flag, which close reads later.
                gratified = true;
            } else {
                Logger.i("Interstitial is not incentivised!");
            }
            mraid.releaseLayout();
        }
    }

    /**
     * A detached view closes with finished set to true, unlike close().
     */
    @Override
    public void onViewDetached() {
        closeAd(true);
    }

    /**
     * Requires the context to be a TellalinAdActivity. The OMID session is destroyed and sensors
     * are stopped on the calling thread. AdManager, the CLOSE event, the listener and the layout
     * release run later on the UI thread, so stopSensors may run before them.
     */
    public void closeAd(final boolean finished) {
        OmidManager.getInstance().destroySession();
        ((TellalinAdActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().adClosed(getConfig(), networkInfo);
                fireEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
                listener.onAdClosed(finished);
                mraid.releaseLayout();
            }
        });
        mraid.stopSensors();

    }

    @Override
    public ViewState getViewState() {
        return new InterstitialBridge(context);
    }

    @Override
    public void loadContent() {
        // The creative always comes from the campaign and is loaded directly, never fetched.
        String creative = campaign.getInterstitialCreative(context);
        mraid.loadContent(creative, campaign.getInterstitialBaseUrl(), this);
    }


}
