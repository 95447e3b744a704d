package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NordedexUnityApplicationTest {

    @Test
    public void startStoresTheInitialConfigBuiltFromTheResources() throws Exception {
        // This is TestNordedexUnityApplication, whose onCreate stored the config before the test
        // began.
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(app.getString(com.nordedex.cbjr2.R.string.app_secret), PreferenceUtils.getNordedexSecret(app));
        // strict JSON: the config as the Application builds it from its string resources
        JSONArray analytics = new JSONObject(SPManager.getInstance(app).getAppConfigString()).getJSONArray("analytics");
        // The indexes rely on the order the Application builds: TREASUREDATA second, and a third
        // entry whose key is cbjr2.
        JSONObject treasureData = analytics.getJSONObject(1);
        assertEquals("TREASUREDATA", treasureData.getString("name"));
        assertEquals("cbjr2_db", treasureData.getString("databaseName"));
        assertTrue(treasureData.getBoolean("game_events"));
        assertEquals("cbjr2", analytics.getJSONObject(2).getString("key"));
        // The parsed config must hold the same three entries as the stored string.
        assertEquals(3, NAZARASDK.AppConfig.getAppConfig().analytics.size());
    }
}
