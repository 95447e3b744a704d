// Stand-in for the StartApp (Start.io) SDK com.startapp.android.publish.adsCommon.StartAppAd: loads a full-screen
// ad (answered on the main thread after a short network delay; it fails while the SDK has not been
// started) and shows it; a rewarded video plays to its end a moment after it is displayed.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode { AUTOMATIC, FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO, OVERLAY }

    static final long LATENCY_MS = 100;

    private VideoListener videoListener;
    private AdMode mode;
    private boolean ready;

    public StartAppAd(Context context) {
        super(context);
    }

    public void setVideoListener(VideoListener listener) { videoListener = listener; }
    public boolean isReady() { return ready; }

    public void loadAd(AdMode adMode, final AdEventListener listener) {
        mode = adMode;
        ready = false;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (StartAppSDK.appId == null || StartAppSDK.appId.isEmpty()) {
                errorMessage = "SDK not initialized";
                if (listener != null) listener.onFailedToReceiveAd(this);
                return;
            }
            errorMessage = null;
            ready = true;
            if (listener != null) listener.onReceiveAd(this);
        }, LATENCY_MS);
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            errorMessage = ready ? "No activity to show on" : "Ad not ready";
            if (listener != null) listener.adNotDisplayed(this);
            return false;
        }
        ready = false;
        TextView creative = new TextView(context);
        creative.setText("StartApp Test Ad");
        creative.setGravity(Gravity.CENTER);
        creative.setBackgroundColor(Color.DKGRAY);
        creative.setTextColor(Color.WHITE);
        creative.setOnClickListener(v -> {
            if (listener != null) listener.adClicked(this);
        });
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(creative);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.adHidden(this);
        });
        dialog.show();
        if (listener != null) listener.adDisplayed(this);
        if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> videoListener.onVideoCompleted(), LATENCY_MS);
        }
        return true;
    }
}
