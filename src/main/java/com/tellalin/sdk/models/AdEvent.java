package com.tellalin.sdk.models;

import android.graphics.Bitmap;

/**
 * A 360 video hotspot handed to the player: its position in video pixels, the video's size that
 * the look-at point is computed from, its id (shown as its text) and its image.
 */
public class AdEvent {
    /**
     * Every value is 0 or null until its setter runs.
     */
    private double x;
    private double y;
    private double width;
    private double height;
    private String id;
    private Bitmap bitmap;

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returned as set, with no scaling.
     */
    public double getPixelX() {
        return x;
    }

    public double getPixelY() {
        return y;
    }

    /**
     * Returns the stored width, the video size the look-at point is computed from.
     */
    public double getLookAtX() {
        return width;
    }

    public double getLookAtY() {
        return height;
    }

    public String getText() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
