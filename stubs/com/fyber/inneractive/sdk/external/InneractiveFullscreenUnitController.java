// Stand-in for the Fyber Marketplace (Inneractive) SDK: shows a spot's ad full screen over an activity; a video content controller gets the plain
// video's progress and, a moment later, its completion.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private final List<InneractiveContentController<?>> contentControllers = new ArrayList<>();

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) { eventsListener = listener; }
    public InneractiveFullscreenAdEventsListener getEventsListener() { return eventsListener; }

    public void addContentController(InneractiveContentController<?> controller) {
        contentControllers.add(controller);
    }

    public void show(Activity activity) {
        if (spot == null || !spot.isReady()) {
            if (eventsListener != null) eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("Ad not ready"));
            return;
        }
        spot.consumed();
        TextView creative = new TextView(activity);
        creative.setText("Fyber Test Ad");
        creative.setGravity(Gravity.CENTER);
        creative.setBackgroundColor(Color.DKGRAY);
        creative.setTextColor(Color.WHITE);
        creative.setOnClickListener(v -> {
            if (eventsListener != null) {
                eventsListener.onAdClicked(spot);
                eventsListener.onAdWillOpenExternalApp(spot);
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(creative);
        dialog.setOnDismissListener(d -> {
            if (eventsListener != null) eventsListener.onAdDismissed(spot);
        });
        dialog.show();
        if (eventsListener != null) eventsListener.onAdImpression(spot);
        for (InneractiveContentController<?> c : contentControllers) {
            if (c instanceof InneractiveFullscreenVideoContentController) {
                final VideoContentListener l = ((InneractiveFullscreenVideoContentController) c).getEventsListener();
                if (l == null) continue;
                // Progress is always a fixed 15-second video that completes after LATENCY_MS,
                // whatever the creative; the SDK reports the real playback.
                l.onProgress(15, 0);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    l.onProgress(15, 15);
                    l.onCompleted();
                }, InneractiveAdSpot.LATENCY_MS);
            }
        }
    }
}
