package com.tellalin.sdk.osvad;

/**
 * Receives what the out-stream slot script reports from the publisher's page.
 */
public interface OsvadContainer {

    /** Whether the page has an ad slot. */
    void setVisible(boolean visible);

    /** The script has started on the page. */
    void release();

    /** The slot's position and size in page pixels, and the web view's current scale. */
    void setBounds(int posX, int posY, int width, int height, float scale);
}
