package app.diagnostics;

import static ads.video.VideoAdTestSupport.http;
import static ads.video.VideoAdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ads.video.AdRequestHelper;
import ads.video.VideoAdTestSupport;
import app.inappbrowser.DeviceUtils;
import app.report.ReportData;
import com.zalteza.zapr.basesdk.event.eventutils.ConfigStore;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventReporterTest {

    private Context app;
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() throws Exception {
        VideoAdTestSupport.resetSingletons();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The video-ad loader installs its own default handler. tearDown restores this one so
        // later tests run without it.
        original = Thread.getDefaultUncaughtExceptionHandler();
        // settings kept from an earlier run: debug events on, in batches of 6
        app.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).edit()
                .putString("settings_data", "{\"debugEvents\":{\"status\":true,\"batchSize\":6},\"crashEvents\":{\"status\":true}}")
                .putLong("ttl", System.currentTimeMillis() + 3600_000L).commit();
        DeviceUtils.setSdkAlive(app, true);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static JSONArray batches(String type) throws Exception {
        return new JSONArray(http("GET", "https://sdkevents.example/" + type, (byte[]) null));
    }

    private static ReportData debugEvent(String action) {
        ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
        builder.setDeviceModel("ads");
        builder.setMessage(action);
        return builder.buildDebug();
    }

    @Test
    public void debugEventsGoUpInBatchesAndACrashOnTheNextStart() throws Exception {
        // The server may already hold batches, so indexes are taken from the count before.
        int debugBefore = batches("debug").length();
        EventReporter reporter = EventReporter.getInstance(app);
        reporter.reportEvent(debugEvent("ad_requested"));
        reporter.reportEvent(debugEvent("ad_request sent"));
        // both are stored, below the batch threshold: none is sent (the first batch below holds all three)
        ConfigStore stored = ReflectionHelpers.getField(reporter, "eventStore");
        waitFor(() -> stored.getEventCount("debug") == 2);
        assertEquals(debugBefore, batches("debug").length());

        reporter.reportEvent(debugEvent("ad_failed"));
        waitFor(() -> batches("debug").length() == debugBefore + 1);
        JSONObject batch = batches("debug").getJSONObject(debugBefore);
        assertEquals(3, batch.getJSONArray("events").length());
        assertEquals(DeviceUtils.getStoredAdvertisingId(app), batch.getJSONObject("common").getString("advtId"));
        assertEquals(app.getPackageName(), batch.getJSONObject("common").getString("bundle"));

        // a crash caught by the handler the video-ad loader installs is kept, then handed on
        final List<Throwable> handedOn = new ArrayList<>();
        // Installed before the helper is built, so the helper's handler hands crashes on to this
        // one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        new AdRequestHelper(app);
        IllegalStateException crash = new IllegalStateException("boom in player");
        // The handler is called directly instead of crashing a real thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, handedOn.get(0));
        // isFatal marks a crash kept for upload on the next start.
        assertTrue(app.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF", 0).getBoolean("isFatal", false));

        // the next start uploads it
        int crashBefore = batches("crash").length();
        // Resetting the singletons stands for a new start: a fresh EventReporter finds the kept
        // crash.
        VideoAdTestSupport.resetSingletons();
        EventReporter.getInstance(app);
        waitFor(() -> batches("crash").length() == crashBefore + 1);
        JSONObject crashEvent = batches("crash").getJSONObject(crashBefore).getJSONArray("events").getJSONObject(0);
        assertEquals("boom in player", crashEvent.getString("msg"));
        assertEquals("crash", crashEvent.getString("eventType"));
        // After the upload the flag clears and the stored exceptions are removed.
        waitFor(() -> !app.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF", 0).getBoolean("isFatal", false));
        assertFalse(app.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF", 0).contains("exceptions"));
    }
}
