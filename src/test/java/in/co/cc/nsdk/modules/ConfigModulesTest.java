package in.co.cc.nsdk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.modules.house_ads.HouseAdsManager;
import in.co.cc.nsdk.modules.spot_check.SpotCheckManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The config modules turned on by the server's config: force update, rate us, house ads, spot check. */
@RunWith(RobolectricTestRunner.class)
public class ConfigModulesTest {

    /**
     * Arguments: play_store_version, semicolon-separated excluded_versions, and
     * skip_excluded_versions as a JSON boolean.
     */
    private static final String FORCE_UPDATE = "{\"force_update\":{\"enable\":true,\"play_store_version\":\"%s\","
            + "\"excluded_versions\":\"%s\",\"skip_excluded_versions\":%s,"
            + "\"title\":\"New version\",\"message\":\"Please update the game\"}}";

    @Test
    public void forceUpdateKeepsAnOlderVersionOnTheUpdateDialog() {
        Activity activity = Host.launch().get();
        // The installed 1.00 is older than 1.2, and no version is excluded.
        Host.applyConfig(String.format(FORCE_UPDATE, "1.2", "", false));
        NAZARASDK.initializeNSDK(activity);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please update the game", shadowOf(dialog).getMessage().toString());
        // The negative button is hidden, so the update cannot be skipped.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The update button opens the store page for the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // the update is forced: the dialog stays
        assertTrue(dialog.isShowing());
    }

    @Test
    public void forceUpdateLeavesCurrentAndExcludedVersionsAlone() {
        Activity activity = Host.launch().get();
        // installed 1.00: not older than 1.0
        Host.applyConfig(String.format(FORCE_UPDATE, "1.0", "", false));
        NAZARASDK.initializeNSDK(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // excluded without skip: not asked
        Host.applyConfig(String.format(FORCE_UPDATE, "1.10", "0.9;1.00", false));
        NAZARASDK.initializeNSDK(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // excluded with skip: asked, and may skip
        Host.applyConfig(String.format(FORCE_UPDATE, "1.10", "0.9;1.00", true));
        NAZARASDK.initializeNSDK(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // With skip allowed, the negative button dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateUsIsDueFromItsFirstSessionAndLaterPutsItOff() {
        Activity activity = Host.launch().get();
        // Due at session 2; after "Later" due 3 sessions on, after "No thanks" 10 sessions on.
        Host.applyConfig("{\"rate_us\":{\"enable\":true,\"title\":\"Enjoying the game?\",\"message\":\"Rate us\","
                + "\"first_launch_session\":2,\"later_session\":3,\"no_thanks_session\":10}}");
        NAZARASDK.initializeNSDK(activity);
        // Session 1 is before first_launch_session, so rate us is not due yet.
        NAZARASDK.Util.setLifeTimeSessionNumber();
        assertFalse(NAZARASDK.RateUs.isEnable());

        NAZARASDK.Util.setLifeTimeSessionNumber();
        assertTrue(NAZARASDK.RateUs.isEnable());
        NAZARASDK.RateUs.showRateUs();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate us", shadowOf(dialog).getMessage().toString());
        // The neutral button is "Later".
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NAZARASDK.RateUs.isEnable());

        // due again three sessions after "Later"
        NAZARASDK.Util.setLifeTimeSessionNumber();
        NAZARASDK.Util.setLifeTimeSessionNumber();
        assertFalse(NAZARASDK.RateUs.isEnable());
        NAZARASDK.Util.setLifeTimeSessionNumber();
        // Session 5 = 2 + later_session 3.
        assertTrue(NAZARASDK.RateUs.isEnable());
    }

    @Test
    public void houseAdsAndSpotCheckFollowTheConfig() {
        // This device's id is placed in device_ids, after another id.
        String device = NAZARASDK.Util.getUserId();
        Host.applyConfig("{\"house_ads\":{\"enable\":true},\"spot_check\":{\"enable\":true,\"device_ids\":\"other;" + device
                + "\",\"disable_spot_version\":\"0.9;1.00\",\"bg_color\":\"RED\",\"text_color\":\"WHITE\"}}");
        assertTrue(HouseAdsManager.getInstance().getEnable());
        assertTrue(SpotCheckManager.getInstance().getEnable());
        // The installed 1.00 is in disable_spot_version, so spot index logging stays off while
        // spot check is on.
        assertFalse(SpotCheckManager.getInstance().isSpotIndexLog());
        // "RED" becomes opaque red, 0xffFF0000.
        assertEquals(0xffFF0000, SpotCheckManager.getInstance().getBgColor());

        // This device is no longer listed, so spot check turns off even with enable true.
        Host.applyConfig("{\"house_ads\":{\"enable\":false},\"spot_check\":{\"enable\":true,\"device_ids\":\"other\"}}");
        assertFalse(HouseAdsManager.getInstance().getEnable());
        assertFalse(SpotCheckManager.getInstance().getEnable());
    }
}
