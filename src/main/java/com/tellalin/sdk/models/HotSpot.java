package com.tellalin.sdk.models;

import org.json.JSONObject;

import java.io.Serializable;

/** A clickable image placed in a 360 video. */
public class HotSpot implements Serializable {
    private final String id;
    private final String url;
    private final double x;
    private final double y;

    public HotSpot(JSONObject json) {
        id = json.optString("id");
        url = json.optString("url");
        // A missing or non-numeric coordinate reads as 0. A missing id or url reads as an empty
        // string.
        x = json.optDouble("x", 0);
        y = json.optDouble("y", 0);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
