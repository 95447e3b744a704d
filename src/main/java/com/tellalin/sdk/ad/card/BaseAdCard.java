/*
 * Shared behaviour of campaign cards: a countdown that drives subclass ticks, gesture checks and
 * optional haptics; tracker firing with macro substitution; and routing of click URLs to phone,
 * SMS, mail, intent, share or browser actions. Subclasses call startTimer with a duration and card
 * type, receive onTimerTick on each 100 ms tick and onCountdownFinished at the end, and call
 * stopTimer to pause or end it. The currentTime field carries the remaining milliseconds between
 * these calls, so a later start can resume. Clicks go through handleCardClick, which picks an
 * AdAction by URI scheme and passes it to handleAction. Events look up their trackers in the
 * trackers map, which subclasses fill, and are sent through sendTrackers.
 */
package com.tellalin.sdk.ad.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.tellalin.overlay.IntentLauncher;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdAction;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.gesture.GestureManager;
import com.tellalin.sdk.haptic.HapticPlayer;
import com.tellalin.sdk.listeners.PermissionResultListener;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.models.adcampaign.CampaignActions;
import com.tellalin.sdk.net.HtmlCardFetcher;
import com.tellalin.sdk.net.TrackingRequest;
import com.tellalin.sdk.utils.AppUtils;
import com.tellalin.sdk.utils.CalendarUtils;
import com.tellalin.sdk.utils.CardUtils;
import com.tellalin.sdk.utils.FileUtils;
import com.tellalin.sdk.utils.MacroUtils;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.support.Tracker;

import java.util.List;
import java.util.Map;

/**
 * Base for ad cards: runs the display countdown, fires event trackers
 * and dispatches the actions of card clicks.
 */
public abstract class BaseAdCard implements AdViewHost {

    /**
     * Running countdown, or null when none is active. startTimer builds a new one only while this
     * is null, and both onFinish and stopTimer reset it so the next start can create another.
     */
    private android.os.CountDownTimer timer;
    public GestureManager progressListener;
    protected Context context;
    protected AdCampaign campaign;
    protected AdNetworkInfo networkInfo;
    protected AdConfig config;
    private IntentLauncher actionHandler;
    private PermissionResultListener adListener;
    private HapticPlayer hapticPlayer;
    /**
     * Milliseconds left on the countdown as of the last tick. stopTimer does not reset it, so a
     * later startTimer(currentTime, ...) resumes from there, and sendTrackers uses it for the
     * [ADPLAYHEAD] macro.
     */
    long currentTime = 0;
    /**
     * Counts ticks down from 10 and wraps back to 10, so only one tick in ten is logged. At the
     * 100 ms interval that is about once a second.
     */
    private int tickCounter = 10;
    /**
     * Set on the first tick and never cleared in this class. Subclasses use it to decide whether
     * there is a countdown to pause or resume.
     */
    boolean timerStarted = false;
    /**
     * Card type from the latest startTimer call. canVibrate allows haptics only when it is 3.
     */
    private int cardType = 1;
    /**
     * Guards prefetchHtmlCard so the HTML fetch starts at most once per card instance, even though
     * the method is called repeatedly.
     */
    private boolean htmlPrefetched = false;
    /**
     * Event trackers keyed by event description. While it is null, fireEvent sends nothing.
     */
    Map<String, List<Tracker>> trackers;

    TellalinAdViewConfig viewConfig;


    public BaseAdCard(Context context, AdCampaign campaign, AdNetworkInfo networkInfo, AdConfig config) {
        this.context = context;
        this.campaign = campaign;
        this.networkInfo = networkInfo;
        this.config = config;
        // Snapshot of the view config taken at construction. shouldShowFeedback does not use this
        // snapshot; it reads the config from AdManager again.
        this.viewConfig = AdManager.getInstance().getAdPlayerViewConfig();
        actionHandler = new IntentLauncher(context);
    }

    /**
     * Start cards map to campaign card 1 and end cards to card 2. Any other type, or a missing
     * card, adds nothing, and a failure inside the calendar insert is logged rather than thrown.
     */
    private void addCalendarEvent(AdType adType) {
        AdCard card = null;
        try {
            if (adType == AdType.AD_TYPE_START_CARD) {
                card = campaign.getCard(1);
            } else if (adType == AdType.AD_TYPE_END_CARD) {
                card = campaign.getCard(2);
            }
            if (card != null) {
                CalendarUtils.insertEvent(context, card.getCalendarEvent());
            }
        } catch (Exception e) {
            Logger.printStackTrace("Add Calendar Failed", e);
        }
    }

    public AdCampaign getCampaign() {
        return campaign;
    }

    public AdNetworkInfo getNetworkInfo() {
        return this.networkInfo;
    }

    public AdConfig getConfig() {
        return this.config;
    }

    /**
     * All three conditions must hold: the campaign names a haptic effect, the current card type is
     * 3, and the app holds the VIBRATE permission.
     */
    private boolean canVibrate() {
        return StringUtils.isNotEmpty(campaign.getHapticEffect())
                && cardType == 3
                && AppUtils.hasPermission(context, "android.permission.VIBRATE");
    }

    /**
     * Parses an intent: URI and launches it only if some activity resolves it. On a launch it
     * calls onActionStarted, starts for result with request code 100, then stops the countdown;
     * otherwise it just logs. Any parse or launch error is caught and logged.
     */
    private void showAlert(String actionUrl) {
        try {
            Intent intent = Intent.parseUri(actionUrl, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // Before resolving, the intent gets the browsable category, loses any explicit
                // component and selector, and has its URI grant flags masked out. It is therefore
                // matched through normal intent resolution like a link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }
            if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                onActionStarted();
                ((Activity) context).startActivityForResult(intent, 100);
                stopTimer();
            } else {
                Logger.i("Invalid Image card Follow Up Action!");
            }
        } catch (Throwable e) {
            Logger.printStackTrace("Open Intent Failed", e);
        }
    }

    protected abstract void onTimerTick(long time);

    /**
     * Records cardType first, so canVibrate sees the new type, then creates the haptic player once
     * if vibration is allowed. When a countdown is already running, no second timer is built and
     * the given time is ignored.
     */
    public void startTimer(long time, final int cardType) {
        try {
            this.cardType = cardType;
            Logger.d("Start timer at " + currentTime);
            if (canVibrate() && hapticPlayer == null) {
                hapticPlayer = new HapticPlayer("TELLALINEmotion", context, campaign.getHapticEffect());
                hapticPlayer.initialize(context);
            }

            if (timer == null) {
                // Ticks every 100 ms for the given time in milliseconds; for example, 5000 gives
                // roughly 50 ticks before onFinish.
                timer = new android.os.CountDownTimer(time, 100L) {
                    @Override
                    public void onFinish() {
                        try {
                            Logger.d("Timer Finished");
                            // Cleared before onCountdownFinished, so a subclass that starts a new
                            // countdown from that callback gets a fresh timer instead of being
                            // skipped.
                            timer = null;
                            onCountdownFinished();
                            if (hapticPlayer != null) {
                                hapticPlayer.release();
                                hapticPlayer = null;
                            }
                        } catch (Throwable e) {
                            Logger.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onTick(long remaining) {
                        try {
                            timerStarted = true;
                            currentTime = remaining;
                            if (tickCounter == 10) {
                                Logger.i("Timer ticked " + remaining);
                            }
                            tickCounter--;
                            if (tickCounter == 0) {
                                tickCounter = 10;
                            }
                            onTimerTick(remaining);

                            // elapsed time since the timer was started
                            if (progressListener != null) {
                                // Elapsed time is measured from this timer's own start value. If
                                // time is 5000 and 3200 ms remain, checkGesture gets 1800. After a
                                // resume via startTimer(currentTime, ...), elapsed time counts
                                // from the resume point, not from the card's first start.
                                progressListener.checkGesture(time - currentTime);
                            }
                        } catch (Throwable e) {
                            Logger.printStackTrace(e);
                        }
                    }
                };
                timer.start();
                // Haptics start together with a new countdown only. A call made while a timer is
                // already running does not restart them.
                if (hapticPlayer != null) hapticPlayer.start();
            }

        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Applies only when the campaign has card 2 with content type 2 and a prefetch percent below
     * 100. The fetch starts once the passed currentTime reaches that percent: with 40, a call with
     * 39 does nothing and a call with 40 starts it. The fetched HTML is stored on the card, and a
     * failure is only logged.
     */
    void prefetchHtmlCard(Context context, int currentTime) {
        try {
            final AdCard card;
            if (CardUtils.hasCard(campaign, 2)) {
                card = campaign.getCard(2);
                if (2 == card.getContentType() &&
                        card.getPrefetchPercent() < 100 &&
                        currentTime >= card.getPrefetchPercent()) {
                    Logger.d("Start HTML card Pre Fetching");
                    // The log line above runs on every qualifying call; only the first one gets
                    // past this flag.
                    if (htmlPrefetched) return;
                    htmlPrefetched = true;
                    if (StringUtils.isNotEmpty(card.getContentUrl())) {
                        new HtmlCardFetcher(context.getApplicationContext(), card.getContentUrl(),
                                new HtmlCardFetcher.Callback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        saveHtml((String) data);
                                    }

                                    @Override
                                    public void onFailure(Object data) {
                                        logResult((String) data);
                                    }

                                    public void saveHtml(String data) {
                                        card.setHtml(data);
                                    }

                                    public void logResult(String data) {
                                        Logger.d(data);
                                    }
                                }
                        ).fetch();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Fires the trackers registered for the given event, unless the ad is a replay.
     *
     * @param event Event
     */
    protected void fireEvent(TellalinEvents event) {
        // Replayed ads send no event trackers. Replay trackers go through fireReplayTrackers,
        // which skips this check.
        if (campaign.isReplay) return;
        if (trackers == null) return;
        List<Tracker> trackers1 = trackers.get(event.getDescription());
        if (trackers1 == null || trackers1.isEmpty()) return;
        sendTrackers(trackers1);
    }

    /**
     * Calendar and intent actions return without calling onActionStarted here: addCalendarEvent
     * never calls it, and showAlert calls it itself only when the intent launches. Each
     * launcher-based action calls onActionStarted only when its launcher returns true.
     */
    void handleAction(AdAction action, String actionUrl, AdType adType) {
        switch (action) {
            case ACTION_ADD_CALENDAR:
                addCalendarEvent(adType);
                return;
            case ACTION_DIAL:
                if (actionHandler.dialPhone(actionUrl)) {
                    onActionStarted();
                }
                break;
            case ACTION_SMS:
                if (actionHandler.openSms(actionUrl)) {
                    onActionStarted();
                }
                break;
            case ACTION_MAIL_TO:
                if (actionHandler.sendMail(actionUrl)) {
                    onActionStarted();
                }
                break;
            case ACTION_INTENT:
                showAlert(actionUrl);
                return;
            case ACTION_WHATSAPP:
                if (actionHandler.shareToWhatsapp(actionUrl)) {
                    onActionStarted();
                }
                break;
            case ACTION_SHARE:
                if (actionHandler.shareToAnyApp(actionUrl)) {
                    onActionStarted();
                }
                break;
            case ACTION_VIEW:
                if (actionHandler.openUrl(actionUrl)) {
                    onActionStarted();
                }
                break;
            default:
                return;

        }
    }

    /**
     * No-op hook called when an action has been launched; subclasses may override it.
     */
    protected void onActionStarted() {

    }

    public void setListener(PermissionResultListener listener) {
        this.adListener = listener;
    }

    /**
     * Chooses the action from the URI scheme, with case ignored, except for SMS. SMS is matched by
     * a case-sensitive "sms" prefix on the trimmed URL, so "smsto:..." also lands there. Any URL
     * that matches none of the checks is opened as a view action.
     */
    public void handleCardClick(String clickUrl, AdType adType) {

        Logger.i("Handle image card click url:" + clickUrl);

        if (!StringUtils.isNotEmpty(clickUrl)) {
            return;
        }

        try {
            clickUrl = clickUrl.trim();
            Uri url = Uri.parse(clickUrl);
            if ("tel".equalsIgnoreCase(url.getScheme())) {
                handleAction(AdAction.ACTION_DIAL, clickUrl, adType);
            } else if (clickUrl.startsWith("sms") || clickUrl.startsWith("smsto")) {
                handleAction(AdAction.ACTION_SMS, clickUrl, adType);
            } else if ("mailto".equalsIgnoreCase(url.getScheme())) {
                handleAction(AdAction.ACTION_MAIL_TO, clickUrl, adType);
            } else if ("intent".equalsIgnoreCase(url.getScheme())) {
                handleAction(AdAction.ACTION_INTENT, clickUrl, adType);
                // Intent, WhatsApp and share clicks return before stopTimer. For intent clicks,
                // showAlert stops the countdown only when the launch succeeds; WhatsApp and share
                // clicks leave the countdown running here.
                return;
            } else if ("whatsapp".equalsIgnoreCase(url.getScheme())) {
                handleAction(AdAction.ACTION_WHATSAPP, clickUrl, adType);
                return;
            } else if ("share".equalsIgnoreCase(url.getScheme())) {
                handleAction(AdAction.ACTION_SHARE, clickUrl, adType);
                return;
            } else {
                handleAction(AdAction.ACTION_VIEW, clickUrl, adType);
            }
            // Reached only for dial, SMS, mail and view clicks, and runs whether or not the launch
            // succeeded.
            stopTimer();
        } catch (Throwable e) {
            Logger.printStackTrace("Ad Click Failed", e);
        }

    }

    /**
     * Sends one tracking request per tracker that has a non-empty URL; null entries and blank URLs
     * are skipped. Each URL is trimmed and its macros are replaced before sending.
     */
    public void sendTrackers(List<Tracker> trackers) {

        if (trackers == null || trackers.isEmpty()) return;

        for (Tracker tx : trackers) {

            if (tx == null || !StringUtils.isNotEmpty(tx.getUrl())) continue;
            String url = tx.getUrl().trim();

            if (url.contains("[ASSETURI]")) {
                url = url.replace("[ASSETURI]",
                        FileUtils.encode(campaign.getCampaignFormUrl()));
            }

            if (url.contains("[ADPLAYHEAD]")) {
                // Playhead is video length in ms minus the remaining countdown. For example, with
                // a 30 s video and 12000 ms left, formatTime gets 18000.
                url = url.replace("[ADPLAYHEAD]", FileUtils.encode(
                        MacroUtils.formatTime(
                                (long) campaign.getVideoTime() * 1000L - currentTime)));
            }
            if (this instanceof VideoAdPresenter) {
                VideoAdPresenter videoAdPresenter = (VideoAdPresenter) this;
                // The size macro is filled only after the video view has been laid out with a
                // width above 0; otherwise the [PLAYERSIZE] token stays in the URL.
                if (url.contains("[PLAYERSIZE]") &&
                        videoAdPresenter.getVideoView().getWidth() > 0) {
                    url = url.replace("[PLAYERSIZE]",
                            FileUtils.encode(videoAdPresenter.getVideoView().getWidth() + "," +
                                    videoAdPresenter.getVideoView().getHeight()));
                }
                // The state value is "muted", "fullscreen", "muted,fullscreen" or empty.
                // Fullscreen requires no out-stream type and an overlay that is absent or GONE.
                if (url.contains("[PLAYERSTATE]")) {

                    StringBuilder builder = new StringBuilder();

                    if (videoAdPresenter.screenLayout.getScreenLayout().getTellalinAudioStateButton().isChecked()) {
                        builder.append("muted");
                    }

                    if (config.outStreamVideoType == OutStreamVideoType.NONE &&
                            (videoAdPresenter.screenLayout.getOverlayView() == null ||
                                    videoAdPresenter.screenLayout.getOverlayView().getVisibility() == View.GONE)) {
                        if (builder.length() > 0) builder.append(",");
                        builder.append("fullscreen");
                    }
                    url = url.replace("[PLAYERSTATE]", FileUtils.encode(builder.toString()));
                }
            }

            // Remaining macros are replaced only for campaigns that also implement
            // CampaignActions.
            if(campaign instanceof CampaignActions){
                url = MacroUtils.replaceMacros(url,
                        context, ((CampaignActions) campaign).getActions());
            }

            new TrackingRequest(context.getApplicationContext(), url, campaign.getOfferId()).send();
        }
    }

    protected abstract void onCountdownFinished();

    public void onMediaPlayerReady(MediaPlayer mediaPlayer) {
        if (hapticPlayer != null) {
            hapticPlayer.setMediaPlayer(mediaPlayer);
        }
    }

    /**
     * Stops haptics and cancels the countdown but keeps currentTime, which makes it usable both to
     * pause and to end the card. Calling it with no timer is harmless apart from the haptic stop.
     */
    public void stopTimer() {
        Logger.i("stop timer");
        if (hapticPlayer != null) {
            hapticPlayer.stop();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
            tickCounter = 10;
        }
    }

    protected void fireReplayTrackers() {
        // Reads campaign-level trackers rather than the card's trackers map, and does not check
        // isReplay.
        List<Tracker> replayTrackers = campaign.getTrackers().get(TellalinEvents.VIDEO_EVENT_REPLAY.getDescription());
        if (replayTrackers != null && !replayTrackers.isEmpty()) {
            sendTrackers(replayTrackers);
        }
    }

    @Override
    public PermissionResultListener getVideoListener() {
        return adListener;
    }

    /**
     * Without a stored advertising ID, feedback is never offered, whatever the stored preference
     * says.
     */
    public boolean shouldShowFeedback() {
        Store tellalinStorage = Store.getInstance(context);
        if (tellalinStorage.getAdId().length() == 0) {
            Logger.d("Unable to get advertisingId,will not show submitFeedback icon");
            return false;
        }

        // 0 = follow the view config, 1 = enabled, anything else = disabled
        int preference = Store.getInstance(context.getApplicationContext()).getCollectFeedback();
        if (preference == 0) {
            return AdManager.getInstance().getAdPlayerViewConfig().getShouldCollectFeedback();
        } else {
            return preference == 1;
        }
    }
}
