package com.google.ads.mediation.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.google.ads.mediation.MediationTestSupport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The DFP house-promo interstitial as the Mobile Ads SDK drives the custom event.
 */
@RunWith(RobolectricTestRunner.class)
public class DfpCustomInterstitialTest extends MediationTestSupport {

    private InterstitialAd load() {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId("dfp-promo");
        ad.setAdListener(listener);
        ad.loadAd(new AdRequest.Builder().build());
        idle();
        return ad;
    }

    @Test
    public void promotesAGameNotInstalledAndReportsOneClosePerShow() {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        StandInAdServer.setCustomEvent("dfp-promo", DfpCustomInterstitial.class.getName(),
                "{\"applicationID\":\"11813344\",\"adUnitID\":\"/6499/house\",\"gamePackages\":\"com.nordedex.promo.one;com.nordedex.promo.two\"}");
        InterstitialAd ad = load();
        assertTrue(ad.isLoaded());
        ad.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(NSDKGeneralUtil.getResId(activity, "button_close", "id")).performClick();
        idle();
        assertEquals(Arrays.asList("loaded", "closed"), events);

        // A click opens the promoted game's store page and closes the ad once.
        events.clear();
        ad = load();
        ad.show();
        idle();
        ShadowDialog.getLatestDialog().findViewById(NSDKGeneralUtil.getResId(activity, "mainImage", "id")).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.nordedex.promo.one", store.getDataString());
        assertTrue(events.contains("clicked"));
        assertEquals(1, java.util.Collections.frequency(events, "closed"));
    }

    @Test
    public void failsToLoadWhenEveryPromotedGameIsInstalled() {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        // The only promoted game is this app itself, which is installed.
        StandInAdServer.setCustomEvent("dfp-promo", DfpCustomInterstitial.class.getName(),
                "{\"applicationID\":\"11813344\",\"adUnitID\":\"/6499/house\",\"gamePackages\":\"" + activity.getPackageName() + "\"}");
        load();
        assertEquals(Arrays.asList("failed:" + AdRequest.ERROR_CODE_NO_FILL), events);
    }
}
