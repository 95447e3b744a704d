// Stand-in for the 360-degree video library (MD360 renderer): the plugin that draws a hotspot.
package com.tellalin.sdk360ext.md360director.vrlib.plugins;

import com.tellalin.sdk360ext.md360director.vrlib.model.MDHotspotBuilder;

public class MDHotspotPlugin {
    public final MDHotspotBuilder builder;
    public final MDHotspot hotspot = new MDHotspot();

    public MDHotspotPlugin(MDHotspotBuilder builder) {
        this.builder = builder;
    }
}
