package in.co.cc.nsdk.exitads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.NAZARASDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The exit ad: an Ad Manager custom template ad for a game that is not installed. */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

    /**
     * Builds a config with a single exit_ads entry; packages is a semicolon-separated list of
     * package names.
     */
    private static String config(String packages) {
        return "{\"exit_ads\":[{\"enable\":true,\"key\":\"/6499/example/exit\",\"key2\":\"10063170\","
                + "\"packages\":\"" + packages + "\",\"retry\":1,\"delay_time\":1}]}";
    }

    @Test
    public void exitAdShowsAndItsClickOpensTheStorePage() throws Exception {
        Activity activity = Host.launch().get();
        // this app is installed, so only the other game is promoted
        Host.applyConfig(config(activity.getPackageName() + ";com.example.puzzle"));
        NAZARASDK.initializeNSDK(activity);
        Host.await("exit ad", NAZARASDK.ExitAds::isExitAdReady);

        NAZARASDK.ExitAds.showExitAd();
        // The dialog is posted to the main looper, so it must be idled before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The view id is looked up by name in the app's own package at run time.
        int mainImage = activity.getResources().getIdentifier("mainImage", "id", activity.getPackageName());
        ((ImageView) dialog.findViewById(mainImage)).performClick();

        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The click both closes the dialog and uses up the loaded ad.
        assertFalse(dialog.isShowing());
        assertFalse(NAZARASDK.ExitAds.isExitAdReady());
        // the closed ad is replaced by a new one
        Host.await("next exit ad", NAZARASDK.ExitAds::isExitAdReady);
    }

    @Test
    public void noExitAdIsRequestedWhenEveryGameIsInstalled() throws Exception {
        Activity activity = Host.launch().get();
        Host.applyConfig(config(activity.getPackageName()));
        NAZARASDK.initializeNSDK(activity);
        // Lets one second of posted work run, so a delayed request would already have been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(NAZARASDK.ExitAds.isExitAdReady());
    }
}
