package com.tellalin.formats;

import com.tellalin.TellalinAds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what the SDK tells the app's delegates, as "event screen". */
class Events implements TellalinAds.Interstitial.InterstitialDelegate, TellalinAds.VideoAd.VideoAdDelegate,
        TellalinAds.OSAds.OSAdsDelegate {
    /**
     * A concurrent list, so delegates may add while Server.waitUntil polls has() from the test
     * thread.
     */
    final List<String> list = new CopyOnWriteArrayList<>();

    /**
     * Registers for interstitial, video and OS ads alike. Returning this lets a field initializer
     * create and install in one expression.
     */
    Events install() {
        TellalinAds.Interstitial.setDelegate(this);
        TellalinAds.VideoAd.setDelegate(this);
        TellalinAds.OSAds.setDelegate(this);
        return this;
    }

    boolean has(String event) {
        return list.contains(event);
    }

    /**
     * Reward, message and rewarded-flag arguments are dropped. Assertions compare only the event
     * order and screen name.
     */
    private void add(String event, String screen) {
        list.add(event + " " + screen);
    }

    public void interstitialCachingCompleted(String s, boolean r, double vc) { add("cached", s); }
    public void interstitialCachingFailed(String s, boolean r, String m) { add("cacheFailed", s); }
    public void interstitialDisplayed(String s, boolean r) { add("displayed", s); }
    public void interstitialSkipped(String s, boolean r) { add("skipped", s); }
    public void interstitialCompleted(String s, boolean r) { add("completed", s); }
    public void interstitialGratified(String s, boolean r, double reward) { add("gratified", s); }
    public void interstitialClosed(String s, boolean r) { add("closed", s); }
    public void interstitialClicked(String s, boolean r) { add("clicked", s); }
    public void interstitialFailedToShow(String s, boolean r, String m) { add("failedToShow", s); }

    /**
     * Video events use the same names as interstitial ones, so assertions read the same for either
     * format.
     */
    public void videoAdCachingCompleted(String s, boolean r, double vc) { add("cached", s); }
    public void videoAdCachingFailed(String s, boolean r, String m) { add("cacheFailed", s); }
    public void videoAdDisplayed(String s, boolean r) { add("displayed", s); }
    public void videoAdSkipped(String s, boolean r) { add("skipped", s); }
    public void videoAdCompleted(String s, boolean r) { add("completed", s); }
    public void videoAdGratified(String s, boolean r, double reward) { add("gratified", s); }
    public void videoAdClosed(String s, boolean r) { add("closed", s); }
    public void videoAdClicked(String s, boolean r) { add("clicked", s); }
    public void videoAdFailedToShow(String s, boolean r, String m) { add("failedToShow", s); }

    public void osAdReady(String s) { add("ready", s); }
    public void osAdFailed(String s, String m) { add("failed", s); }
    public void osAdDisplayed(String s) { add("displayed", s); }
    public void osAdCompleted(String s) { add("completed", s); }
    public void osAdClicked(String s) { add("clicked", s); }
    public void osAdClosed(String s) { add("closed", s); }
    public void osAdFeedbackReported(String s) { add("feedback", s); }
}
