/*
 * Shows one HTML card of an ad campaign inside an MRAID web view and reports its view, click and
 * close events. The card is picked by id from the campaign, either in the constructor or lazily in
 * loadContent. createView must run before loadContent, because it creates the MraidBridge that
 * loadContent and close use. The bridge calls back through AdEventListener: onContentReady starts
 * the optional duration timer and fires the view event, and clicks, closes and intents come back
 * the same way. Closing from the timer, the bridge, a detached view or the JavaScript bridge ends
 * with listener.onAdClosed(false).
 */
package com.tellalin.sdk.ad.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.overlay.AdEventListener;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.utils.AppUtils;
import com.tellalin.sdk.utils.StringUtils;

public class ImageCardViewer extends BaseAdCard implements AdEventListener, AdViewer {



    private TellalinMRAIDViewLayout layout;
    private AdCard card;
     MraidBridge mraid;
    PlaybackListener listener;
    /**
     * Index passed to campaign.getCard; stays 0 when the second constructor is used.
     */
    private int cardId;


    /**
     * Loads the card right away so its trackers are in place before any event fires.
     */
    public ImageCardViewer(Context context, int id,PlaybackListener listener, AdCampaign campaign, AdNetworkInfo networkInfo, AdConfig config) {
        super(context, campaign, networkInfo, config);
        this.listener = listener;
        this.cardId = id;
        loadCard();
    }

    /**
     * Leaves card null; loadContent loads it on first use, with cardId still 0.
     */
    public ImageCardViewer(Context context, PlaybackListener listener, AdCampaign campaign, AdNetworkInfo networkInfo, AdConfig config) {
        super(context, campaign, networkInfo, config);
        this.listener = listener;
    }

    /**
     * When the campaign has no card for this id, the trackers already held by the base class are
     * kept.
     */
    private void loadCard() {
        card = campaign.getCard(cardId);
        if (card != null)
            trackers = card.getTrackers();
    }

    /**
     * Runs once the web view reports content ready. A duration of 5 seconds becomes a 5000 ms
     * countdown that closes the card when it ends; a duration of 0 or less starts no timer. Card
     * type 1 is reported with start-card events, and any other type with end-card events, which
     * may also show the replay button.
     */
    private void showCard() {
        if (card.getDuration() > 0) {
            currentTime = card.getDuration() * 1000L;
            startTimer(currentTime, 1);
        }
        // fire card view metrics
        TellalinEvents event = TellalinEvents.VIDEO_EVENT_END_CARD_VIEW;
        if (1 == card.getCardType()) {
            event = TellalinEvents.VIDEO_EVENT_START_CARD_VIEW;

        } else if (AdCampaign.ReplayMode.REPLAY_MODE_END_CARD == campaign.getReplayMode()) {
            // show the replay button
            layout.getImgViewReplay().setVisibility(View.VISIBLE);
        }
        fireEvent(event);
        // The listener is told the content is ready only after the view event has fired.
        listener.onContentPrepared();
    }


    private void notifyCardClick() {
        TellalinEvents evt = TellalinEvents.VIDEO_EVENT_END_CARD_CLICK;
        if (1 == card.getCardType()) {
            evt = TellalinEvents.VIDEO_EVENT_START_CARD_CLICK;
        }
        fireEvent(evt);
    }

    @Override
    protected void onTimerTick(long timeMs) {

    }

    @Override
    protected void onCountdownFinished() {
        close();
    }

    /**
     * For card type 1 only START_CARD_CLOSE fires; for other types END_CARD_CLOSE fires and then
     * CLOSE_LINEAR. The bridge's layout and sensors are released before the listener hears
     * onAdClosed(false).
     */
    public void close() {
        stopTimer();
        TellalinEvents evt = TellalinEvents.VIDEO_EVENT_CLOSE_LINEAR;
        // fire card close metrics
        if (1 == card.getCardType()) {
            evt = TellalinEvents.VIDEO_EVENT_START_CARD_CLOSE;
        } else {
            fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE);
        }
        fireEvent(evt);
        mraid.releaseLayout();
        mraid.stopSensors();

        listener.onAdClosed(false);
    }

    @Override
    public void onContentReady() {
        showCard();
    }

    @Override
    public void onViewClicked(View v) {
        // Only the replay image view tag is handled; other tags match no case and do nothing.
        String tag = (String) v.getTag();
        switch (tag) {
            case "tellalin_tag_replay_image_view":
                try {
                    // Fires the replay trackers, marks the campaign as a replay and relaunches
                    // TellalinAdActivity with the same campaign, config and network info.
                    fireReplayTrackers();
                    campaign.isReplay = true;
                    Intent mraidActivity = new Intent(context, TellalinAdActivity.class);
                    mraidActivity.putExtra("AD_CAMPAIGN", campaign);
                    mraidActivity.putExtra("AD_CONFIG", getConfig());
                    mraidActivity.putExtra("AD_NETWORK_INFO", networkInfo);

                    // NEW_TASK allows starting from a non-activity context; CLEAR_TOP with
                    // SINGLE_TOP reuses an existing instance at the top of its task instead of
                    // stacking a new one.
                    mraidActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(mraidActivity);
                } catch (Exception exc) {
                    // Any failure while relaunching is reported to AdManager as a failed show and
                    // does not propagate.
                    AdManager.getInstance().adFailedToShow(getConfig(), "error showing ad: " + getConfig()
                            .toStringForLog() + ", message: " + exc.getMessage(), getNetworkInfo());
                    Logger.printStackTrace(exc);
                }
        }
    }

    @Override
    public void onOpenIntent(String src) {
        mraid.openNativeUrl(src, card.getFallbackUrl());
    }

    @Override
    public void onExpanded() {

    }

    @Override
    public void onClicked() {
        notifyCardClick();
    }

    @Override
    public void onClosed() {
        close();
    }


    @Override
    public void hideControls() {
        // Pauses the countdown only if one was started; showControls restarts it from currentTime.
        if (timerStarted) {

            stopTimer();

        }
    }


    @Override
    public void showControls() {
        if (timerStarted) {
            startTimer(currentTime, 1);
        }
    }


    @Override
    public View createView() {
        // Inside a TellalinAdActivity with a custom layout, the bridge gets a key made of offer id
        // and card id, e.g. offer "abc" and card 2 give "abc_2". Otherwise the plain constructor
        // is used. Both branches use display mode 1.
        if ((context instanceof TellalinAdActivity) && ((TellalinAdActivity) context).usesCustomLayout()) {
            String s = campaign.getOfferId() + "_" + cardId;
            mraid = new MraidBridge(context,true,true,s,1);
        } else
            mraid = new MraidBridge(context, true, 1);

        mraid.setListener(this);
        // showCard later uses this layout for the replay button.
        layout = (TellalinMRAIDViewLayout) mraid.getView();
        return layout;

    }


    class CardCloseBridge implements ViewState {
        CardCloseBridge(Context context) {

        }

        @JavascriptInterface
        public void closeVideoActivity() {
            Logger.i("ImageCardViewer Closed");

            close();
        }
    }


    @Override
    public void onViewDetached() {
        close();
    }

    @Override
    public ViewState getViewState() {
        // A new bridge object is returned on every call.
        return new CardCloseBridge(context);
    }

    /**
     * Inline HTML is loaded directly and fires END_CARD_FETCH; otherwise the content URL is
     * fetched. Under a custom layout with no network, empty HTML is loaded instead of fetching.
     * Any Throwable is logged and closes the card.
     */
    @Override
    public void loadContent() {
        if (card == null)
            loadCard();


        try {
            String html = card.getHtmlContent();
            if (StringUtils.isNotEmpty(html)) {
                mraid.loadContent(html, campaign.getInterstitialBaseUrl(), this);
                // fire metrics for end card content fetch
                fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_FETCH);
            } else {
                // This cast requires the context to be a TellalinAdActivity whenever the card has
                // no inline HTML.
                if(((TellalinAdActivity)context).usesCustomLayout()){
                    if (!AppUtils.isNetworkAvailable(context)) {
                        mraid.loadContent("",campaign.getInterstitialBaseUrl(),this);
                        return;
                    }
                    mraid.fetchContent(card.getContentUrl(), campaign.getInterstitialBaseUrl(), this);
                }
                else
                    mraid.fetchContent(card.getContentUrl(), campaign.getInterstitialBaseUrl(), this);
            }
        } catch (Throwable t) {
            Logger.printStackTrace("Show HTML card failed", t);
            close();
        }
    }
}
