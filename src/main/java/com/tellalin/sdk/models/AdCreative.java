package com.tellalin.sdk.models;

import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebView;

import org.json.JSONObject;

import java.io.Serializable;

/** An extra action shown over the video: a small web view placed at a position, with an optional action button. */
public class AdCreative implements Serializable {
    /**
     * Fields are read once from JSON. Only width, height and the web view change afterwards.
     */
    private String actionTitle;
    private String actionUrl;
    private String clickUrl;
    private String contentType;
    private String width;
    private String height;
    private String positionX;
    private String positionY;
    private String clickTracker;
    private int showTime;
    private int hideTime;
    /**
     * Transient, so it is left out of serialization and is null after deserialization.
     */
    private transient AdWebView webView;

    public AdCreative(JSONObject json) {
        // Missing string keys read as empty strings, not null. Size and position stay the text as
        // received.
        actionTitle = json.optString("actionTitle");
        actionUrl = json.optString("actionUrl");
        clickUrl = json.optString("clickUrl");
        contentType = json.optString("contentType");
        width = json.optString("width");
        height = json.optString("height");
        positionX = json.optString("positionX");
        positionY = json.optString("positionY");
        clickTracker = json.optString("clickTracker");
        // By default the action shows from 0 ms, and hideTime -1 keeps it shown to the end.
        showTime = json.optInt("showTime", 0);
        hideTime = json.optInt("hideTime", -1);
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPositionX() {
        return positionX;
    }

    public String getPositionY() {
        return positionY;
    }

    public String getClickTracker() {
        return clickTracker;
    }

    /** Whether the action shows at this video position (ms): from its show time to its hide time (-1: to the end). */
    public boolean isShownAt(int position) {
        // With show 2000 and hide 5000, the action is shown at 2000 and 4999 and hidden at 1999
        // and 5000.
        return position >= showTime && (hideTime < 0 || position < hideTime);
    }

    public AdWebView getWebView() {
        return webView;
    }

    public void setWebView(AdWebView webView) {
        this.webView = webView;
    }
}
