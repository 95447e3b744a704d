// Stand-in for the 360-degree video library (MD360 renderer): where a hotspot sits in the sphere.
package com.tellalin.sdk360ext.md360director.vrlib.model;

public class MDPosition {
    private double pixelX;
    private double pixelY;
    private double lookAtX;
    private double lookAtY;

    public static MDPosition newInstance() {
        return new MDPosition();
    }

    public MDPosition setPixelX(double pixelX) {
        this.pixelX = pixelX;
        return this;
    }

    public MDPosition setPixelY(double pixelY) {
        this.pixelY = pixelY;
        return this;
    }

    public MDPosition calculateLookAt(double x, double y) {
        lookAtX = x;
        lookAtY = y;
        return this;
    }
}
