// Stand-in for the AdMob / Ad Manager ad server behind the Google Mobile Ads SDK: what an ad unit
// serves (the SDK's own plain test ad by default, a custom-event mediation line with its server
// parameter, or no fill), as the AdMob console would set it. Tests set it; the SDK stand-ins read
// it. Answers arrive on the main thread after a short network delay.
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class StandInAdServer {
    public static final long LATENCY_MS = 100;

    /** One ad unit's setting: a custom event class and its server parameter, or no fill. */
    public static final class LineItem {
        public final String className;
        public final String serverParameter;
        public final boolean noFill;

        LineItem(String className, String serverParameter, boolean noFill) {
            this.className = className;
            this.serverParameter = serverParameter;
            this.noFill = noFill;
        }
    }

    private static final Map<String, LineItem> units = new HashMap<>();

    private StandInAdServer() {}

    public static synchronized void setCustomEvent(String adUnitId, String className, String serverParameter) {
        units.put(adUnitId, new LineItem(className, serverParameter, false));
    }

    public static synchronized void setNoFill(String adUnitId) {
        units.put(adUnitId, new LineItem(null, null, true));
    }

    public static synchronized void reset() {
        units.clear();
    }

    public static synchronized LineItem lineItem(String adUnitId) {
        return units.get(adUnitId);
    }

    public static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, LATENCY_MS);
    }

    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Builds the custom event named by a line item, or null when the class can't be made. */
    public static Object newAdapter(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Location is always null and child-directed treatment always unspecified here, whatever the
     * request sets; the SDK passes the request's values on.
     */
    public static MediationAdRequest mediationRequest(final AdRequest request) {
        return new MediationAdRequest() {
            public Date getBirthday() { return request.getBirthday(); }
            public int getGender() { return request.getGender(); }
            public Set<String> getKeywords() { return request.getKeywords(); }
            public Location getLocation() { return null; }
            public boolean isTesting() { return request.isTestDevice(); }
            public int taggedForChildDirectedTreatment() { return TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED; }
        };
    }

    /** The SDK's own plain creative: a labelled view. */
    public static TextView plainCreative(Context context, String label) {
        TextView tv = new TextView(context);
        tv.setText(label);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.DKGRAY);
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    /** A full-screen ad: shows the creative in a dialog over the activity and reports close. */
    public static Dialog showFullScreen(Context context, View creative, final Runnable onClosed) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(creative);
        dialog.setOnDismissListener(d -> onClosed.run());
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
