package app.config2;

import static ads.video.VideoAdTestSupport.http;
import static ads.video.VideoAdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ads.video.AdListener;
import ads.video.AdRequestHelper;
import ads.video.VideoAdTestSupport;
import app.inappbrowser.DeviceUtils;
import lib.ads.sdk.video.vast.VastAd;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationConfigManagerTest {

    private Context app;
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        VideoAdTestSupport.resetSingletons();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private JSONObject requestGeo() throws Exception {
        int before = errors.size();
        AdRequestHelper ad = new AdRequestHelper(app);
        ad.setAdUnitId("zapr-geo");
        ad.setAdListener(new AdListener() {
            public void onAdLoaded(VastAd a) { }
            public void onAdResponseReceived(VastAd a) { }
            public void onAdShown() { }
            public void onAdFailed(VastAd a, String reason) { }
            public void onAdClosed() { }
            public void onAdClicked() { }
            public void onAdError(int code, String description) { errors.add(code); }
            public void onAdCompleted() { }
        });
        ad.loadAd();
        waitFor(() -> errors.size() == before + 1);
        return new JSONObject(http("GET", "https://asg.zapr.in/zapr/requests/zapr-geo", (byte[]) null))
                .getJSONObject("device").getJSONObject("geo");
    }

    @Test
    public void publisherLocationFlagDecidesWhetherAdRequestsCarryTheLocation() throws Exception {
        LocationConfigManager.getInstance(app).updateLocationAccess(false);
        waitFor(() -> "blocked".equals(DeviceUtils.getLocationAccessStatus(app)));
        assertFalse(requestGeo().has("lat"));

        LocationConfigManager.getInstance(app).updateLocationAccess(true);
        waitFor(() -> "granted".equals(DeviceUtils.getLocationAccessStatus(app)));
        assertEquals(12.97, requestGeo().getDouble("lat"), 0.001);
    }
}
