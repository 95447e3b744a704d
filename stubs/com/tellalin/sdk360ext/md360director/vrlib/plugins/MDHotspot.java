// Stand-in for the 360-degree video library (MD360 renderer): a drawn hotspot.
package com.tellalin.sdk360ext.md360director.vrlib.plugins;

import android.graphics.Bitmap;

public class MDHotspot {
    public Bitmap bitmap;
}
