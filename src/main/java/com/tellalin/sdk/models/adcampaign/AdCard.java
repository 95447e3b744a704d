package com.tellalin.sdk.models.adcampaign;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.CalendarEvent;
import com.tellalin.support.Tracker;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A start (type 1) or end (type 2) card shown around the video: an image (content 1) or HTML (content 2). */
public class AdCard implements Serializable {
    /**
     * Missing keys fall back to an end card (2) with image content (1), no close delay (0) and
     * prefetch at 100 percent.
     */
    private final int cardType;
    private final int contentType;
    private final String contentUrl;
    private final String clickUrl;
    private final String fallbackUrl;
    private final int duration;
    private final int prefetchPercent;
    /**
     * The card is Serializable, so Tracker, CalendarEvent and the map and list types put here must
     * be serializable too.
     */
    private final Map<String, List<Tracker>> trackers;
    private final CalendarEvent calendarEvent;
    private String html;
    private String cachedPath;

    public AdCard(JSONObject json) {
        cardType = json.optInt("cardType", 2);
        contentType = json.optInt("contentType", 1);
        // optString gives "" for a missing key, so these URLs are never null; only html is null
        // when absent.
        contentUrl = json.optString("url");
        clickUrl = json.optString("clickUrl");
        fallbackUrl = json.optString("fallbackUrl");
        duration = json.optInt("duration", 0);
        prefetchPercent = json.optInt("prefetchPercent", 100);
        html = json.optString("html", null);
        trackers = AdCampaign.parseTrackers(json.optJSONObject("trackers"));
        // calendarEvent stays null without a calendarEvent object; its missing fields become "".
        JSONObject event = json.optJSONObject("calendarEvent");
        if (event != null) {
            calendarEvent = new CalendarEvent();
            calendarEvent.setTitle(event.optString("title"));
            calendarEvent.setDescription(event.optString("description"));
            calendarEvent.setLocation(event.optString("location"));
            calendarEvent.setStartDate(event.optString("start"));
            calendarEvent.setEndDate(event.optString("end"));
        } else {
            calendarEvent = null;
        }
    }

    public int getCardType() {
        return cardType;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    /** Seconds before the card can be closed. */
    public int getDuration() {
        return duration;
    }

    /** Video progress (percent) at which an HTML card is fetched ahead. */
    public int getPrefetchPercent() {
        return prefetchPercent;
    }

    public Map<String, List<Tracker>> getTrackers() {
        return trackers;
    }

    public CalendarEvent getCalendarEvent() {
        return calendarEvent;
    }

    public String getHtmlContent() {
        return html;
    }

    /**
     * Replaces any HTML that came with the campaign JSON.
     */
    public void setHtml(String html) {
        this.html = html;
    }

    /** The card image as cached with the campaign; null or empty when it must be fetched. */
    public String getCachedPath(AdNetworkInfo networkInfo) {
        return cachedPath;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }
}
