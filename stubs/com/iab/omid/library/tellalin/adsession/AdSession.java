// Stand-in for the IAB Open Measurement SDK: one measured ad session.
package com.iab.omid.library.tellalin.adsession;

import android.view.View;

import com.iab.omid.library.tellalin.Omid;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private WeakReference<View> adView;
    private final List<WeakReference<View>> obstructions = new ArrayList<>();
    boolean started;
    boolean finished;
    boolean impressionSent;
    boolean hasAdEvents;
    boolean hasVideoEvents;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OMID activation");
        if (configuration == null || context == null) throw new IllegalArgumentException("Configuration or context is null");
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (finished) return;
        // The view is only held here; the real SDK measures its viewability.
        adView = new WeakReference<>(view);
    }

    public void addFriendlyObstruction(View view) {
        if (finished) return;
        if (view == null) throw new IllegalArgumentException("FriendlyObstruction is null");
        obstructions.add(new WeakReference<>(view));
    }

    public void start() {
        if (!finished) started = true;
    }

    public void finish() {
        if (started) finished = true;
    }
}
