package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.HotSpot;
import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.verification.OmidVerification;
import com.tellalin.support.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** One ad as the ad server returns it: media, timing, reward, cards and trackers. */
public class AdCampaign implements Serializable, CampaignActions {
    /**
     * Read from "replayMode": 1 means video, 2 means end card, and any other value means none.
     */
    public enum ReplayMode {
        REPLAY_MODE_NONE,
        REPLAY_MODE_VIDEO,
        REPLAY_MODE_END_CARD
    }

    /** Set while the ad plays again after its end; replays fire no trackers. */
    public boolean isReplay;
    public boolean isClosed;
    public String imageUrl;
    public String iconUrl;
    public String igaFUClickUrl;
    public String igaFUClickTracker1;
    public String igaFUClickTracker2;

    private final String response;
    private final String offerId;
    private final String creativeType;
    private final double vc;
    /**
     * Not final, because setSkip may replace the server's value.
     */
    private int skip;
    private final String videoUrl;
    private final String videoClickUrl;
    private final double videoTime;
    private final double videoWidth;
    private final double videoHeight;
    private final boolean is360;
    private final String gratificationMessage;
    private final int gratificationTime;
    /**
     * Starts false; only setGratified changes it.
     */
    private boolean gratified;
    private final ReplayMode replayMode;
    /**
     * Serialized with the campaign, so the value types in these collections must be serializable
     * too.
     */
    private final HashMap<String, List<Tracker>> trackers;
    /**
     * Keyed by card type, so a later card of the same type replaces an earlier one.
     */
    private final HashMap<Integer, AdCard> cards = new HashMap<>();
    private final ArrayList<AdCreative> videoExtraActions = new ArrayList<>();
    private final ArrayList<HotSpot> hotspots = new ArrayList<>();
    private final ArrayList<OmidVerification> verifications = new ArrayList<>();
    private final HashMap<String, String> actions = new HashMap<>();
    private final HashMap<String, String> moatAdIds = new HashMap<>();
    private final String moatPartnerId;
    private final String nielsenInfo;
    private final String viewabilityAction;
    private final String gestureInfo;
    private final String hapticEffect;
    private final String overlayUrl;
    private final double overlayDimensionRatio;
    private final String interstitialCreative;
    private final String interstitialBaseUrl;
    private final String vpaidMedia;
    private final boolean canScroll;
    private final boolean enableWebViewZoom;
    private final boolean jsOpenWindowAuto;
    private final boolean mediaPlayNeedGesture;
    private final boolean shouldAskPermission;
    /**
     * Empty until set.
     */
    private String videoPlaybackStatus = "";

    public AdCampaign(JSONObject json) {
        response = json.optString("response");
        offerId = json.optString("offerId");
        // Missing keys read as empty strings, 0 or false. creativeType alone defaults to "video".
        creativeType = json.optString("creativeType", "video");
        vc = json.optDouble("vc", 0);
        skip = json.optInt("skip", 0);
        videoUrl = json.optString("videoUrl");
        videoClickUrl = json.optString("videoClickUrl");
        videoTime = json.optDouble("videoTime", 0);
        videoWidth = json.optDouble("videoWidth", 0);
        videoHeight = json.optDouble("videoHeight", 0);
        is360 = json.optBoolean("is360");
        gratificationMessage = json.optString("gratificationMessage");
        gratificationTime = json.optInt("gratificationTime", 0);
        int replay = json.optInt("replayMode", 0);
        // For example, 2 gives END_CARD, while 0, 3 or a missing key gives NONE.
        replayMode = replay == 1 ? ReplayMode.REPLAY_MODE_VIDEO : replay == 2 ? ReplayMode.REPLAY_MODE_END_CARD : ReplayMode.REPLAY_MODE_NONE;
        // A missing "trackers" object gives an empty map, never null.
        trackers = parseTrackers(json.optJSONObject("trackers"));
        JSONArray array = json.optJSONArray("cards");
        // A missing array skips the loop. A non-object entry is passed on as null from
        // optJSONObject.
        for (int i = 0; array != null && i < array.length(); i++) {
            AdCard card = new AdCard(array.optJSONObject(i));
            // Duplicate card types: the last one wins.
            cards.put(card.getCardType(), card);
        }
        array = json.optJSONArray("extraActions");
        for (int i = 0; array != null && i < array.length(); i++)
            videoExtraActions.add(new AdCreative(array.optJSONObject(i)));
        array = json.optJSONArray("hotspots");
        for (int i = 0; array != null && i < array.length(); i++)
            hotspots.add(new HotSpot(array.optJSONObject(i)));
        array = json.optJSONArray("verifications");
        for (int i = 0; array != null && i < array.length(); i++)
            verifications.add(new OmidVerification(array.optJSONObject(i)));
        // Null objects leave these maps empty.
        putAll(actions, json.optJSONObject("macros"));
        putAll(moatAdIds, json.optJSONObject("moatAdIds"));
        moatPartnerId = json.optString("moatPartnerId");
        // An explicit null fallback, so an absent key gives null here, unlike the empty strings
        // elsewhere.
        nielsenInfo = json.optString("nielsenUrl", null);
        // Defaults to "0", which means no action on idle.
        viewabilityAction = json.optString("viewabilityAction", "0");
        gestureInfo = json.optString("gestureInfo");
        hapticEffect = json.optString("hapticEffect");
        overlayUrl = json.optString("overlayUrl");
        overlayDimensionRatio = json.optDouble("overlayDimensionRatio", 0);
        interstitialCreative = json.optString("interstitialCreative");
        interstitialBaseUrl = json.optString("interstitialBaseUrl");
        vpaidMedia = json.optString("vpaidMedia");
        canScroll = json.optBoolean("canScroll");
        enableWebViewZoom = json.optBoolean("enableWebViewZoom");
        jsOpenWindowAuto = json.optBoolean("jsOpenWindowAuto");
        mediaPlayNeedGesture = json.optBoolean("mediaPlayNeedGesture");
        shouldAskPermission = json.optBoolean("shouldAskPermission");
        imageUrl = json.optString("imageUrl");
        iconUrl = json.optString("iconUrl");
        // The server's keys are "igaClick…", stored under the igaFU names.
        igaFUClickUrl = json.optString("igaClickUrl");
        igaFUClickTracker1 = json.optString("igaClickTracker1");
        igaFUClickTracker2 = json.optString("igaClickTracker2");
    }

    /** {"event": [{"url": ..., "offset": ms}, ...]} to event -> trackers. */
    static HashMap<String, List<Tracker>> parseTrackers(JSONObject json) {
        // For example, {"start": ["u1", {"url": "u2", "offset": 5000}]} gives start -> [u1 with no
        // offset, u2 at 5000].
        HashMap<String, List<Tracker>> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            List<Tracker> list = new ArrayList<>();
            // A key whose value is not an array still gets an entry, with an empty list.
            JSONArray array = json.optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                Object item = array.opt(i);
                if (item instanceof JSONObject) {
                    JSONObject t = (JSONObject) item;
                    // offset stays null when absent, which differs from an offset of 0. A
                    // non-numeric offset reads as 0.
                    list.add(new Tracker(t.optString("url"), t.has("offset") ? t.optInt("offset") : null));
                } else if (item != null) {
                    // A bare value becomes a tracker whose URL is its text and which has no
                    // offset.
                    list.add(new Tracker(String.valueOf(item), null));
                }
            }
            map.put(key, list);
        }
        return map;
    }

    /**
     * Values are stored as text, so numbers keep their string form. A repeated key overwrites the
     * earlier value.
     */
    private static void putAll(Map<String, String> map, JSONObject json) {
        if (json == null) return;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
    }

    /** The VAST document of a VAST campaign, which the IMA page plays. */
    public String getResponse() {
        return response;
    }

    public String getOfferId() {
        return offerId;
    }

    /** "video" (default), or the name of another format's player. */
    public String getCreativeType() {
        return creativeType;
    }

    public double getVc() {
        return vc;
    }

    /** Seconds before the video can be skipped: 0 default, -1 never. */
    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    /** The video's remote URL. */
    public String getCampaignFormUrl() {
        return videoUrl;
    }

    /** The path of the video as the network cached it. */
    public String getVideoUrl(Context context, String networkName) {
        // The remote URL and the network name together select the cached file.
        return AssetFileUtils.getCachedFilePath(context, videoUrl, networkName);
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    /** Length of the video in seconds. */
    public double getVideoTime() {
        return videoTime;
    }

    public double getVideoWidth() {
        return videoWidth;
    }

    public double getVideoHeight() {
        return videoHeight;
    }

    public boolean is360() {
        return is360;
    }

    public String getGratificationMessage() {
        return gratificationMessage;
    }

    /** Seconds of watching that earn the reward before the end (partial gratification); 0 none. */
    public int getGratificationTime() {
        return gratificationTime;
    }

    public boolean isGratified() {
        return gratified;
    }

    public void setGratified(boolean gratified) {
        this.gratified = gratified;
    }

    public ReplayMode getReplayMode() {
        return replayMode;
    }

    /**
     * Returns the live map, so changes affect this campaign.
     */
    public Map<String, List<Tracker>> getTrackers() {
        return trackers;
    }

    /** The start (1) or end (2) card, or null. */
    public AdCard getCard(int cardId) {
        // Autoboxed key. A card type absent from the response gives null.
        return cards.get(cardId);
    }

    public List<AdCard> getCards() {
        // A copy in HashMap order, which is not the order of the response.
        return new ArrayList<>(cards.values());
    }

    public List<AdCreative> getVideoExtraActions() {
        // This and the two lists below are live lists, not copies.
        return videoExtraActions;
    }

    public List<HotSpot> getHotspotList() {
        return hotspots;
    }

    public List<OmidVerification> getMeasurementProviderModelList() {
        return verifications;
    }

    @Override
    public Map<String, String> getActions() {
        return actions;
    }

    public String getMoatPartnerId() {
        return moatPartnerId;
    }

    public Map<String, String> getMoatAdIds() {
        return moatAdIds;
    }

    public String getNielsenInfo() {
        return nielsenInfo;
    }

    /** What happens when the device goes idle: "0" nothing, "1" pause, "2" pause with the idle text. */
    public String getViewabilityAction() {
        return viewabilityAction;
    }

    public String getGestureInfo() {
        return gestureInfo;
    }

    public String getHapticEffect() {
        return hapticEffect;
    }

    public String getOverlayUrl() {
        return overlayUrl;
    }

    public double getOverlayDimensionRatio() {
        return overlayDimensionRatio;
    }

    public String getInterstitialCreative(Context context) {
        return interstitialCreative;
    }

    public String getInterstitialBaseUrl() {
        return interstitialBaseUrl;
    }

    public String getVPAIDMedia(Context context) {
        return vpaidMedia;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public boolean isEnableWebViewZoom() {
        return enableWebViewZoom;
    }

    public boolean canJSOpenWindowAuto() {
        return jsOpenWindowAuto;
    }

    public boolean isMediaPlayNeedGesture() {
        return mediaPlayNeedGesture;
    }

    public boolean isShouldAskPermission() {
        return shouldAskPermission;
    }

    public String getVideoPlaybackStatus() {
        return videoPlaybackStatus;
    }

    public void setVideoPlaybackStatus(String videoPlaybackStatus) {
        this.videoPlaybackStatus = videoPlaybackStatus;
    }
}
