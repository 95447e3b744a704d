package in.co.cc.nsdk.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.exitads.ExitAdsDFPManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromoManager;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.modules.rateus.RateUsManager;
import in.co.cc.nsdk.subscription.CheckUserSubscription;
import in.co.cc.nsdk.subscription.SubscriptionBase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the SDK as the game does and hands it a config, for the module tests. */
public final class ModulesTestSupport {

    private ModulesTestSupport() {
    }

    /**
     * NAZARASDK.init for this test's application, with the module singletons of an earlier test in
     * the same JVM cleared; returns a started activity standing for the game's.
     */
    public static Activity startSdk() {
        for (Class<?> c : new Class<?>[]{NAZARASDK.class, SPManager.class, ExitAdsDFPManager.class, CrossPromoManager.class,
                CheckUserSubscription.class, SubscriptionBase.class, ForceUpdateManager.class, RateUsManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID (the SDK's device and user id); Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "cbjr2-test-device");
        NAZARASDK.init(app, new HashMap<String, String>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NAZARASDK.mActivity = activity;
        return activity;
    }

    /** The config the server would send after login, applied as NAZARASDK applies it. */
    public static void applyConfig(String json) {
        NAZARASDK.AppConfig.updateParams(json);
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a turn, until the condition holds (background
     * threads work meanwhile).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Puts body at url on the stand-in server. */
    public static void put(String url, String body) throws Exception {
        stubserver.StubServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError("seed " + url + ": " + c.getResponseCode());
        }
    }
}
