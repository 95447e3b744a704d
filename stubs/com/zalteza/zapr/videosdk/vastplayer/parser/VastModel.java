package com.zalteza.zapr.videosdk.vastplayer.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Zapr VAST player SDK's parsed VAST ad (vendor SDK, not available): the media
 * file, duration, click-through, impression and tracking URLs of one InLine ad.
 */
public class VastModel {
    String mediaFileUrl;
    long durationMillis;
    String clickThrough;
    final List<String> impressions = new ArrayList<>();
    final Map<String, List<String>> trackingEvents = new LinkedHashMap<>();

    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getTrackingUrls(String event) {
        List<String> urls = trackingEvents.get(event);
        return urls != null ? urls : new ArrayList<String>();
    }
}
