/*
 * Presents a VPAID interstitial. It builds an AdCampaignLayout and exposes a JavaScript bridge to
 * its VPAID web view, then hands the OMID-wrapped media script to the AdCallbacks listener when
 * playback starts. Clicks on the info button toggle the feedback popup, while skip, detach, a
 * successful feedback report and the page's own close call all end in closeAfterDelay. createView
 * must run before bindListeners, setElementVisibility or isInfoPopupVisible, because all of them
 * dereference layout. The bridge can also grant the reward, but only for rewarded configs whose
 * campaign carries a gratification tracker.
 */
package com.tellalin.sdk.ad.card;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.AdCampaignLayout;
import com.tellalin.sdk.userinterface.view.layout.feedback.InfoPopupView.ReportSubmitListener;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.verification.OmidManager;

public class VpaidInterstitialPresenter extends BaseAdCard {

    private AdCallbacks listener;
    private AdCampaignLayout layout;

    public VpaidInterstitialPresenter(Context context, AdCallbacks listener, AdCampaign campaign, AdNetworkInfo info, AdConfig config) {
        super(context, campaign, info, config);
        this.listener = listener;
        // Fills the inherited trackers field from the campaign when the card is constructed.
        this.trackers = this.campaign.getTrackers();
    }

    public View createView(Context context) {
        layout = new AdCampaignLayout(context, campaign);
        // Page script reaches the JsBridge methods through the global name "Android", for example
        // Android.closeInterstitial().
        layout.getWebViewVPAID().addJavascriptInterface(new JsBridge(context), "Android");
        return layout;
    }

    /**
     * Hands the VPAID media to the listener, using the interstitial base url when one is set.
     */
    public void startPlayback() {
        fireEvent(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        // Wraps the campaign's VPAID media with the OMID service script, and both listener
        // branches below receive this wrapped script.
        String injectedScript = OmidManager.getInstance().getOMInjectedServiceScript(campaign.getVPAIDMedia(context));
        if (DisplayUtils.isNotEmpty(campaign.getInterstitialBaseUrl())) {
            listener.onProperties(campaign.getInterstitialBaseUrl(), injectedScript);
        } else {
            listener.onUrl(injectedScript);
        }
        // Called after either branch, so the listener always learns the content is prepared.
        listener.onContentPrepared();
    }

    public void onButtonClick(View view) {
        // Dispatches on the view's tag cast to String. A null tag throws NullPointerException, a
        // non-String tag throws ClassCastException, and unknown tags are ignored.
        switch ((String) view.getTag()) {
            case "tellalin_tag_trigger_info_button":
                // Toggles the popup: if it is visible it becomes GONE, otherwise it becomes
                // VISIBLE.
                setElementVisibility("tellalin_tag_info_pop_up", (!isInfoPopupVisible() ? View.VISIBLE : View.GONE));
                break;
            case "tellalin_tag_skip_button":
                // Skipping closes with isFedBack true and does not go through closeAd's OMID
                // teardown.
                closeAfterDelay(true);
                break;
        }
    }

    /**
     * Uses the alert text as the click target for the card, then reports an ad click to the
     * delegate with this card's config and network info.
     */
    public void showAlert(String alert) {
        handleCardClick(alert, AdType.AD_TYPE_TELLALIN);
        AdManager.getInstance().getDelegateHelper().notifyAdClicked(getConfig(), networkInfo);
    }

    public void setElementVisibility(String tag, int visibility) {
        switch (tag) {
            case "tellalin_tag_trigger_info_button":
                layout.getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;
            case "tellalin_tag_info_pop_up":
                // VISIBLE clears the trigger button's tint and GONE applies the overlay white
                // tint. Any other value, such as INVISIBLE, returns before the popup's visibility
                // is touched.
                if (visibility == View.VISIBLE) {
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(Color.TRANSPARENT);
                } else if (visibility == View.GONE) {
                    int overlayWhiteColor = Color.parseColor("#50ffffff");
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(overlayWhiteColor);
                } else {
                    return;
                }
                layout.getTellalinInfoPopupView().setVisibility(visibility);
                break;
        }
    }

    public void closeAd(boolean isFedBack) {
        // Ends the OMID session right away, while the rest of the close waits for the delayed
        // runnable.
        OmidManager.getInstance().destroySession();
        closeAfterDelay(isFedBack);
    }

    /**
     * Timer ticks have no effect on this card.
     */
    @Override
    protected void onTimerTick(long millisUntilFinished) {

    }

    /**
     * The end of the countdown has no effect on this card.
     */
    @Override
    protected void onCountdownFinished() {

    }

    // releases the info popup, notifies the listener and fires the close event
    // on the main thread after one second
    private void closeAfterDelay(final boolean isFedBack) {
        // Posting to the main looper moves the close onto the UI thread even when it comes from
        // the JavaScript bridge, whose methods do not run on that thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.getTellalinInfoPopupView().release();
                MoatTrackerManager.getInstance().getTracker().stopWebViewTracking();
                listener.onAdClosed(isFedBack);
                fireEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
                listener.onShow();
            }
        }, 1000);
    }

    /**
     * Returns false when the layout has no popup view, instead of throwing.
     */
    public boolean isInfoPopupVisible() {
        return layout.getTellalinInfoPopupView() != null &&
                layout.getTellalinInfoPopupView().getVisibility() == View.VISIBLE;
    }

    /**
     * Each listener is attached only when its view exists in the layout, so a layout without a
     * popup simply gets no feedback handling.
     */
    public void bindListeners() {
        if (layout.getImgBtnTriggerInfoPopUp() != null) {
            layout.getImgBtnTriggerInfoPopUp().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the button itself through onButtonClick, so the toggle happens only if
                    // this button's tag matches the trigger-info case.
                    onButtonClick(layout.getImgBtnTriggerInfoPopUp());
                }
            });
        }

        if (layout.getTellalinInfoPopupView() != null) {
            layout.getTellalinInfoPopupView().setOnReportSubmitListener(new ReportSubmitListener() {
                @Override
                public void onSubmit(String reason, String contact, String comment) {
                    try {
                        // A successful submission closes the ad with isFedBack false. A failed one
                        // leaves the ad open, and any Throwable is logged rather than propagated.
                        boolean isSuccess = layout.getTellalinInfoPopupView().submitFeedback(context, reason, contact, comment, campaign, "0");
                        if (isSuccess) {
                            closeAfterDelay(false);
                        }
                    } catch (Throwable e) {
                        Logger.printStackTrace(e);
                    }

                }

                @Override
                public void onClose() {
                    // Sets the tint, then toggles through onButtonClick. Because the popup is open
                    // at this point, the toggle hides it and setElementVisibility applies the same
                    // tint again.
                    int overlayWhiteColor = Color.parseColor("#50ffffff");
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(overlayWhiteColor);
                    onButtonClick(layout.getImgBtnTriggerInfoPopUp());
                }
            });
        }
    }

    @Override
    public void onViewDetached() {
        // Detaching the view counts as a close with isFedBack true and also tears down the OMID
        // session.
        closeAd(true);
    }

    @Override
    public AdViewHost.ViewState getViewState() {
        // This card reports no view state, so callers receive null.
        return null;
    }

    @Override
    public void hideControls() {
    }

    @Override
    public void showControls() {
    }

    /*
    * Methods exposed to the VPAID web view's JavaScript as "Android".
     */
    private class JsBridge {

        /**
         * The context argument is ignored; the bridge uses the outer presenter's fields.
         */
        JsBridge(Context context) {

        }

        @JavascriptInterface
        public void closeInterstitial() {
            Logger.i(" VPAIDActivity Closed");
            // A close from the page passes isFedBack false and runs the full closeAd sequence.
            closeAd(false);
        }

        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.i(" VPAIDActivity gratify");
            // The reward requires both a rewarded config and a gratification tracker on the
            // campaign. When both hold, the listener is told before the gratification event fires.
            if (getConfig().isRewarded) {
                Logger.i("Interstitial is incentivised!");
                TellalinEvents event = TellalinEvents.VIDEO_EVENT_GRATIFICATION;
                if (StringUtils.hasTracker(event, campaign)) {
                    Logger.i("finally, Interstitial vc is " + campaign.getVc() + "! notify user...");
                    listener.onGratified();
                    fireEvent(event);
                } else {
                    Logger.i("Not gratifying to user as there is no tracker. vc is " + campaign.getVc());
                }
            } else {
                Logger.i("Interstitial is not incentivised!");
            }
        }
    }
}
