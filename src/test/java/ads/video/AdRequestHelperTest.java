package ads.video;

import static ads.video.VideoAdTestSupport.http;
import static ads.video.VideoAdTestSupport.requesting;
import static ads.video.VideoAdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.inappbrowser.DeviceUtils;
import lib.ads.sdk.video.cache.AdCacheDb;
import lib.ads.sdk.video.vast.VastAd;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestHelperTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        VideoAdTestSupport.resetSingletons();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // what the Zapr adapter's start of the SDK does
        DeviceUtils.setSdkAlive(app, true);
    }

    /** The listener the Zapr rewarded adapter hands to AdRequestHelper, recording what it is told. */
    private static class Recorder implements AdListener {
        final List<String> events = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        final List<String> messages = new ArrayList<>();

        public void onAdLoaded(VastAd ad) { events.add("loaded"); }
        public void onAdResponseReceived(VastAd ad) { events.add("response"); }
        public void onAdShown() { events.add("shown"); }
        public void onAdFailed(VastAd ad, String reason) { events.add("failed"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdError(int errorCode, String errorDescription) {
            messages.add(errorDescription);
            errors.add(errorCode);
        }
        public void onAdCompleted() { events.add("completed"); }
    }

    @Test
    public void videoAdIsRequestedCachedAndPlayed() throws Exception {
        http("PUT", "https://sdk.example/settings/" + app.getPackageName(), "{\"ttlInSec\":3600}");
        http("PUT", "https://asg.zapr.in/media/clip-1.mp4", new byte[5000]);
        http("PUT", "https://asg.zapr.in/zapr/ads/zapr-rv-1", "{\"crid\":\"cr-1\",\"media\":\"/media/clip-1.mp4\"}");

        AdRequestHelper ad = new AdRequestHelper(app);
        ad.setAdUnitId("zapr-rv-1");
        Recorder listener = new Recorder();
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor(() -> listener.events.contains("loaded"));
        ad.showVideoAd();
        waitFor(() -> listener.events.contains("closed"));

        assertEquals(Arrays.asList("response", "loaded", "shown", "completed", "closed"), listener.events);
        assertTrue(listener.errors.isEmpty());
        JSONObject request = new JSONObject(http("GET", "https://asg.zapr.in/zapr/requests/zapr-rv-1", (byte[]) null));
        assertEquals(DeviceUtils.getStoredAdvertisingId(app), request.getJSONObject("device").getString("ifa"));
        String pings = http("GET", "https://asg.zapr.in/zapr/pings", (byte[]) null);
        for (String event : new String[]{"impression", "start", "midpoint", "complete"}) {
            assertTrue(pings, pings.contains("ad=cr-1&event=" + event));
        }
        File cached = new File(app.getDir("z_ads_cache", Context.MODE_PRIVATE),
                DeviceUtils.sha1Hex("https://asg.zapr.in/media/clip-1.mp4"));
        assertEquals(5000, cached.length());
        assertTrue(new AdCacheDb(app).getAccessTimes().containsKey(cached.getAbsolutePath()));
        // the settings were fetched alongside and kept for the next load
        waitFor(() -> app.getSharedPreferences("SettingsManager", 0).getString("settings_data", null) != null);
    }

    @Test
    public void noFillBlocksFurtherRequestsForTheBlockTime() throws Exception {
        AdRequestHelper ad = new AdRequestHelper(app);
        ad.setAdUnitId("zapr-unfilled");
        Recorder listener = new Recorder();
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor(() -> listener.errors.size() == 1);
        assertEquals(listener.messages.toString(), Integer.valueOf(1001), listener.errors.get(0));
        String firstRequest = http("GET", "https://asg.zapr.in/zapr/requests/zapr-unfilled", (byte[]) null);

        // within the 10 s block nothing goes out (loadAd returns without starting a request)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ad.loadAd();
        assertFalse(requesting(VideoAdLoader.class, ad));
        assertEquals(1, listener.errors.size());
        assertEquals(firstRequest, http("GET", "https://asg.zapr.in/zapr/requests/zapr-unfilled", (byte[]) null));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ad.loadAd();
        waitFor(() -> listener.errors.size() == 2);
        assertFalse(firstRequest.equals(http("GET", "https://asg.zapr.in/zapr/requests/zapr-unfilled", (byte[]) null)));
    }

    @Test
    public void resetDuringABlockLetsLaterRequestsGoOut() throws Exception {
        AdRequestHelper ad = new AdRequestHelper(app);
        ad.setAdUnitId("zapr-unfilled");
        Recorder listener = new Recorder();
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor(() -> listener.errors.size() == 1);

        // what the Zapr adapter's onDestroy does while the 10 s block runs
        ad.resetAdState();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ad.loadAd();
        waitFor(() -> listener.errors.size() == 2);
        assertEquals(Integer.valueOf(1001), listener.errors.get(1));
    }

    @Test
    public void cachedMediaBeyondTheLimitIsEvictedLeastRecentlyUsedFirst() throws Exception {
        File dir = app.getDir("z_ads_cache", Context.MODE_PRIVATE);
        AdCacheDb db = new AdCacheDb(app);
        List<File> files = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            File file = new File(dir, "clip-" + i);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[10]);
            }
            db.updateAccessTime(file.getAbsolutePath(), 1000L * i);
            files.add(file);
        }
        db.close();

        new AdRequestHelper(app).resetAdState();

        assertFalse(files.get(0).exists());
        assertFalse(files.get(1).exists());
        for (File kept : files.subList(2, 9)) {
            assertTrue(kept.exists());
        }
        assertEquals(7, new AdCacheDb(app).getAccessTimes().size());
        assertNotNull(new AdCacheDb(app).getAccessTimes().get(files.get(2).getAbsolutePath()));
    }
}
