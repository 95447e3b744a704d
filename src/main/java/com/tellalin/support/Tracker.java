package com.tellalin.support;

import java.io.Serializable;

/** One tracking URL of a campaign event; progress trackers carry an offset in ms (-1000: never by time). */
public class Tracker implements Serializable {
    private String url;
    /**
     * May be null. -1000 means the tracker is never fired by playback time.
     */
    private Integer offset;
    /**
     * Serialized with the tracker, so a deserialized tracker keeps its fired state.
     */
    private boolean fired;

    public Tracker() {
    }

    public Tracker(String url, Integer offset) {
        this.url = url;
        this.offset = offset;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getOffset() {
        return offset;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }
}
