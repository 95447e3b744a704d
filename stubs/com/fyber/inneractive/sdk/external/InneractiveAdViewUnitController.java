// Stand-in for the Fyber Marketplace (Inneractive) SDK: shows a spot's banner inside the app's view group.
package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) { eventsListener = listener; }
    public InneractiveAdViewEventsListener getEventsListener() { return eventsListener; }

    public void bindView(ViewGroup container) {
        TextView creative = new TextView(container.getContext());
        creative.setText("Fyber Test Banner");
        creative.setGravity(Gravity.CENTER);
        creative.setBackgroundColor(Color.DKGRAY);
        creative.setTextColor(Color.WHITE);
        // A click only reports the two events; unlike the SDK, nothing is opened.
        creative.setOnClickListener(v -> {
            if (eventsListener != null) {
                eventsListener.onAdClicked(spot);
                eventsListener.onAdWillOpenExternalApp(spot);
            }
        });
        container.removeAllViews();
        container.addView(creative, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (eventsListener != null) eventsListener.onAdImpression(spot);
    }
}
