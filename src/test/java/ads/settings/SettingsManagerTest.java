package ads.settings;

import static ads.video.VideoAdTestSupport.http;
import static ads.video.VideoAdTestSupport.requesting;
import static ads.video.VideoAdTestSupport.settle;
import static ads.video.VideoAdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ads.video.AdRequestHelper;
import ads.video.VideoAdTestSupport;
import app.inappbrowser.DeviceUtils;
import app.inappbrowser.ZaprLogger;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsManagerTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        VideoAdTestSupport.resetSingletons();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private int settingsRequests() throws Exception {
        return new JSONArray(http("GET", "https://sdk.example/settings-log", (byte[]) null)).length();
    }

    @Test
    public void settingsAreFetchedWhileAliveAndAgainOnlyAfterTheirTtl() throws Exception {
        String url = "https://sdk.example/settings/" + app.getPackageName();
        http("DELETE", url, (byte[]) null);
        int before = settingsRequests();

        // a stopped SDK asks for nothing and gets the defaults (a request would set the flag before it returns)
        SettingsData defaults = SettingsManager.getInstance(app).getSettings();
        assertFalse(requesting(SettingsManager.class, SettingsManager.getInstance(app)));
        assertEquals(before, settingsRequests());
        assertEquals(-1, defaults.requestStatus);

        VideoAdTestSupport.resetSingletons();
        DeviceUtils.setSdkAlive(app, true);
        SettingsManager manager = SettingsManager.getInstance(app);
        // nothing stored on the server yet: the failed request does not stop the next one
        manager.getSettings();
        waitFor(() -> !requesting(SettingsManager.class, manager));
        assertEquals(before + 1, settingsRequests());
        http("PUT", url, "{\"logLevel\":\"DEBUG\",\"adSdk\":{\"requestStatus\":2}}");
        manager.getSettings();
        waitFor(() -> manager.getSettings().requestStatus == 2);
        SettingsData fetched = manager.getSettings();
        assertEquals("DEBUG", fetched.logLevel);
        assertEquals(Boolean.TRUE, fetched.gzipForUpload);
        // without a ttl they are out of date at once; a 30-day ttl keeps them
        http("PUT", url, "{\"ttlInSec\":2592000,\"logLevel\":\"WARN\",\"adSdk\":{\"requestStatus\":1}}");
        waitFor(() -> manager.getSettings().requestStatus == 1);
        assertTrue(manager.getSettings().expiryTime > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
        int afterTtl = settingsRequests();
        manager.getSettings();
        assertFalse(requesting(SettingsManager.class, manager));
        assertEquals(afterTtl, settingsRequests());

        // the loader applies the stored log level, whatever its case
        AdRequestHelper ad = new AdRequestHelper(app);
        ad.setAdUnitId("zapr-settings");
        ad.loadAd();
        assertEquals(ZaprLogger.LogLevel.warn, ZaprLogger.getLogLevel());
        settle();
    }
}
