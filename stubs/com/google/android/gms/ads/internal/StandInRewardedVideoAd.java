// Stand-in for the Google Mobile Ads (pre-v19) rewarded-video ad object that
// MobileAds.getRewardedVideoAdInstance returns: loads what the ad unit serves (StandInAdServer:
// its own plain video with reward "coins" x 1, a mediation rewarded-video adapter, or no fill),
// shows it and reports to the RewardedVideoAdListener in the SDK's order.
package com.google.android.gms.ads.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

public final class StandInRewardedVideoAd implements RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private String userId;
    private String adUnitId;
    private boolean loaded;
    private MediationRewardedVideoAdAdapter adapter;
    private Dialog dialog;

    public StandInRewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener l) { listener = l; }
    public RewardedVideoAdListener getRewardedVideoAdListener() { return listener; }
    public void setUserId(String userId) { this.userId = userId; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(String adUnitId, final AdRequest request) {
        this.adUnitId = adUnitId;
        loaded = false;
        final StandInAdServer.LineItem item = adUnitId == null || adUnitId.isEmpty() ? null : StandInAdServer.lineItem(adUnitId);
        final boolean invalid = adUnitId == null || adUnitId.isEmpty();
        StandInAdServer.answer(() -> {
            if (invalid) {
                failed(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else if (item == null) {
                adapter = null;
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            } else if (item.noFill) {
                failed(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                Object a = StandInAdServer.newAdapter(item.className);
                if (!(a instanceof MediationRewardedVideoAdAdapter)) {
                    failed(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                adapter = (MediationRewardedVideoAdAdapter) a;
                Bundle server = new Bundle();
                server.putString(MediationRewardedVideoAdAdapter.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, item.serverParameter);
                Bundle extras = request.getNetworkExtrasBundle(a.getClass());
                Bridge bridge = new Bridge(adapter, request, server, extras);
                try {
                    adapter.initialize(context, StandInAdServer.mediationRequest(request), userId, bridge, server, extras);
                } catch (RuntimeException e) {
                    adapter = null;
                    failed(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    private void failed(int code) {
        loaded = false;
        if (listener != null) listener.onRewardedVideoAdFailedToLoad(code);
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (adapter != null) {
            adapter.showVideo();
            return;
        }
        StandInAdServer.onMain(() -> {
            TextView creative = StandInAdServer.plainCreative(context, "Test Video: " + adUnitId);
            creative.setOnClickListener(v -> {
                if (listener != null) listener.onRewardedVideoAdLeftApplication();
            });
            dialog = StandInAdServer.showFullScreen(context, creative, () -> {
                if (listener != null) listener.onRewardedVideoAdClosed();
            });
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
            // The plain video plays to its end after a moment; closing then returns to the app.
            StandInAdServer.answer(() -> {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem() {
                        public String getType() { return "coins"; }
                        public int getAmount() { return 1; }
                    });
                }
            });
        });
    }

    /** Closes the showing plain video (the user's close button). */
    public void close() {
        if (dialog != null) dialog.dismiss();
    }

    public void pause(Context c) { if (adapter != null) adapter.onPause(); }
    public void resume(Context c) { if (adapter != null) adapter.onResume(); }
    public void destroy(Context c) {
        if (adapter != null) adapter.onDestroy();
        adapter = null;
        loaded = false;
    }

    /** The SDK's side of a mediation adapter: initialize, then load, then the show events. */
    private final class Bridge implements MediationRewardedVideoAdListener {
        private final MediationRewardedVideoAdAdapter source;
        private final AdRequest request;
        private final Bundle server;
        private final Bundle extras;

        Bridge(MediationRewardedVideoAdAdapter source, AdRequest request, Bundle server, Bundle extras) {
            this.source = source;
            this.request = request;
            this.server = server;
            this.extras = extras;
        }

        private boolean current() { return adapter == source; }

        public void onInitializationSucceeded(MediationRewardedVideoAdAdapter a) {
            if (current()) source.loadAd(StandInAdServer.mediationRequest(request), server, extras);
        }

        public void onInitializationFailed(MediationRewardedVideoAdAdapter a, int errorCode) {
            if (!current()) return;
            adapter = null;
            failed(AdRequest.ERROR_CODE_NO_FILL);
        }

        public void onAdLoaded(MediationRewardedVideoAdAdapter a) {
            if (!current()) return;
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        }

        public void onAdFailedToLoad(MediationRewardedVideoAdAdapter a, int errorCode) {
            if (!current()) return;
            adapter = null;
            failed(AdRequest.ERROR_CODE_NO_FILL);
        }

        public void onAdOpened(MediationRewardedVideoAdAdapter a) { if (current() && listener != null) listener.onRewardedVideoAdOpened(); }
        public void onVideoStarted(MediationRewardedVideoAdAdapter a) { if (current() && listener != null) listener.onRewardedVideoStarted(); }
        public void onAdClosed(MediationRewardedVideoAdAdapter a) { if (current() && listener != null) listener.onRewardedVideoAdClosed(); }
        public void onRewarded(MediationRewardedVideoAdAdapter a, RewardItem reward) { if (current() && listener != null) listener.onRewarded(reward); }
        public void onAdClicked(MediationRewardedVideoAdAdapter a) { }
        public void onAdLeftApplication(MediationRewardedVideoAdAdapter a) { if (current() && listener != null) listener.onRewardedVideoAdLeftApplication(); }
        public void onVideoCompleted(MediationRewardedVideoAdAdapter a) { if (current() && listener != null) listener.onRewardedVideoCompleted(); }
    }
}
