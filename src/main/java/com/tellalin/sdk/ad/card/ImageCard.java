/*
 * Shows a start or end image card from a campaign and reports its lifecycle to an
 * ImageCardListener. After createView, show uses the cached image file when present, or otherwise
 * downloads the image; either path ends in onCardShown, which fires the view event and starts the
 * optional countdown. Clicks are routed through onClick by view tag: to replay the ad in a new
 * activity, add a calendar event, follow the click URL, or close. Closing, whether by button,
 * timeout, detach or error, fires the close trackers and calls onAdClosed.
 */
package com.tellalin.sdk.ad.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.AdAction;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.net.ImageFetcher;
import com.tellalin.sdk.userinterface.view.layout.EndCardLayout;
import com.tellalin.sdk.utils.FileUtils;
import com.tellalin.sdk.utils.ValidationUtils;

import java.io.File;

public class ImageCard extends BaseAdCard {

    private AdCard card;
    private EndCardLayout cardView;
    private ImageCardListener listener;

    /**
     * The card is chosen in loadCard during construction; later methods dereference it without a
     * null check.
     */
    public ImageCard(Context context, boolean isStartCard, ImageCardListener listener, AdCampaign adCampaign, AdNetworkInfo networkInfo, AdConfig config) {
        super(context, adCampaign, networkInfo, config);
        this.listener = listener;
        loadCard(isStartCard);
    }

    /**
     * Downloads the image at url. On success it hides the loading state, shows the bitmap and runs
     * onCardShown; on failure it logs and closes the card.
     */
    private void showAlert(String url) {
        new ImageFetcher(context.getApplicationContext(), url, new ImageFetcher.Callback() {
            @Override
            public void onSuccess(Object data) {
                onImageLoaded((Bitmap) data);
            }

            public void onImageLoaded(Bitmap bitmap) {
                listener.setLoading(false);
                listener.showImage(bitmap);
                onCardShown();
            }

            @Override
            public void onFailure(String data) {
                Logger.e(data);
                close();
            }

        }).fetch();
    }

    private void loadCard(boolean isStartCard) {
        // Start cards are campaign card 1 and end cards card 2. When the chosen card exists, its
        // trackers become the map that fireEvent reads.
        this.card = isStartCard ? campaign.getCard(1) : campaign.getCard(2);
        if (card != null)
            trackers = card.getTrackers();
    }

    /**
     * Returns the cached file path only when the file exists. A missing file or an error gives "",
     * which show treats as "download it".
     */
    private String getImagePath() {
        try {
            String path = card.getCachedPath(getNetworkInfo());
            if (new File(path).exists()) {
                return path;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    /**
     * Adds the event, fires the matching calendar-added tracker, then closes the card. When called
     * from onClick, the click event is fired after this close.
     */
    private void addCalendarEvent() {
        try {
            handleAction(AdAction.ACTION_ADD_CALENDAR, "", getCardType());
            fireEvent(1 == card.getCardType() ?
                    TellalinEvents.VIDEO_EVENT_START_CARD_CALENDAR_ADDED :
                    TellalinEvents.VIDEO_EVENT_END_CARD_CALENDAR_ADDED);
            close();
        } catch (Exception e) {
            Logger.printStackTrace("Image Card Add Event Calendar Failed", e);
        }
    }

    @Override
    protected void onTimerTick(long time) {

    }

    @Override
    protected void onCountdownFinished() {
        close();
    }

    /**
     * Must run before onCardShown, which reads cardView for end cards.
     */
    public View createView() {
        cardView = new EndCardLayout(context);
        return cardView;
    }

    public AdType getCardType() {
        if (card.getCardType() == 1)
            return AdType.AD_TYPE_START_CARD;
        else
            return AdType.AD_TYPE_END_CARD;
    }

    /**
     * Views are told apart by their string tag. A tag not listed below is ignored; a null tag
     * makes the switch throw.
     */
    public void onClick(View v) {
        String tag = (String) v.getTag();
        switch (tag) {
            case "tellalin_tag_replay_image_view":
                try {
                    fireReplayTrackers();
                    // Set after the replay trackers are fired, so fireEvent sends no trackers in
                    // the replayed run.
                    campaign.isReplay = true;
                    Intent intent = new Intent(context, TellalinAdActivity.class);
                    intent.putExtra("AD_CAMPAIGN", campaign);
                    intent.putExtra("AD_CONFIG", getConfig());
                    intent.putExtra("AD_NETWORK_INFO", networkInfo);
                    // new task | single top | clear top
                    intent.setFlags(872415232);
                    context.startActivity(intent);
                } catch (Exception e) {
                    AdManager.getInstance().adFailedToShow(getConfig(),
                            "error showing ad: " + getConfig().toStringForLog() + ", message: " + e.getMessage(),
                            getNetworkInfo());
                    Logger.printStackTrace(e);
                }
                break;
            case "tellalin_tag_img_view_ad":
                try {
                    if (card.getCalendarEvent() != null) {
                        addCalendarEvent();
                    } else {
                        handleCardClick(card.getClickUrl(), getCardType());
                    }
                    fireEvent(1 == card.getCardType() ?
                            TellalinEvents.VIDEO_EVENT_START_CARD_CLICK :
                            TellalinEvents.VIDEO_EVENT_END_CARD_CLICK);
                } catch (Throwable e) {
                    Logger.printStackTrace("Image Card Click Failed", e);
                }
                break;
            case "tellalin_tag_img_btn_close":
                close();
                break;
        }
    }

    public void show() {
        try {
            String imgUrl = card.getContentUrl();
            // The content URL is only validated here. A cached file at the card's cached path
            // takes priority, and the URL is downloaded only when no such file exists.
            if (ValidationUtils.hasValue(imgUrl) && FileUtils.isValidUrl(imgUrl)) {
                String path = getImagePath();
                if (ValidationUtils.hasValue(path)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    listener.showImage(bitmap);
                    onCardShown();
                } else {
                    showAlert(imgUrl);
                    listener.setLoading(true);
                }
            } else {
                Logger.e("no image card is available!");
                close();
            }
        } catch (Throwable e) {
            Logger.printStackTrace("Image Card Show Failed", e);
            close();
        }
    }

    public void close() {
        TellalinEvents tellalinEvent;
        // A start card fires only its close event. An end card fires both the end-card close and
        // the linear close events before onAdClosed(false).
        stopTimer();
        if (1 == card.getCardType()) {
            tellalinEvent = TellalinEvents.VIDEO_EVENT_START_CARD_CLOSE;
        } else {
            fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE);
            tellalinEvent = TellalinEvents.VIDEO_EVENT_CLOSE_LINEAR;
        }
        fireEvent(tellalinEvent);
        listener.onAdClosed(false);

    }

    @Override
    public void hideControls() {
        // Pauses a running countdown by cancelling it; currentTime keeps the remaining
        // milliseconds for showControls.
        if (timerStarted)
            stopTimer();
    }

    @Override
    public void showControls() {
        if (timerStarted)
            startTimer(currentTime, 1);
    }


    @Override
    public void onViewDetached() {
        close();

    }

    @Override
    public ViewState getViewState() {
        return null;
    }

    /**
     * Duration is in seconds: 5 gives a 5000 ms countdown, and 0 or less shows the card with no
     * timeout. The view event is fired and onContentPrepared is called in both cases.
     */
    public void onCardShown() {
        listener.setLoading(false);
        if (card.getDuration() > 0) {
            currentTime = card.getDuration() * 1000L;
            startTimer(currentTime, 1);
        }
        TellalinEvents tellalinEvent;
        if (1 == card.getCardType()) {
            tellalinEvent = TellalinEvents.VIDEO_EVENT_START_CARD_VIEW;
        } else {
            if(campaign.getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_END_CARD){
                // The replay icon appears only on end cards, and only when the campaign's replay
                // mode is the end-card mode.
                cardView.getImgViewReplay().setVisibility(View.VISIBLE);
            }
            tellalinEvent = TellalinEvents.VIDEO_EVENT_END_CARD_VIEW;
        }
        this.fireEvent(tellalinEvent);
        this.listener.onContentPrepared();
    }
}
