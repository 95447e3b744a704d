package com.tellalin.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.iga.IgaAssetManager;
import com.tellalin.sdk.listeners.Callbacks;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** In-game image assets: one campaign per container, its image and icon downloaded. */
@RunWith(RobolectricTestRunner.class)
public class InGameAssetsTest {
    private final AtomicReference<String> result = new AtomicReference<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // The app config holds only the key, with no settings.
        Server.put("/v1/apps/iga-app", "{\"securityKey\":\"iga-key\"}");
        Server.put("/media/iga-image.png", "image");
        Server.put("/media/iga-icon.png", "icon");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("iga-app", "iga-key", host);
        // loadAssets takes the network list, which is empty until the config answer has been
        // handled.
        Server.waitUntil(() -> !AdManager.getInstance().getNetworks().isEmpty());
        AdManager.getInstance().setIgaListener(new Callbacks.WithSuccessAndFailure<String, String>() {
            public void onSuccess(String assets) {
                result.set(assets);
            }

            public void onFailure(String message) {
                result.set("failed: " + message);
            }
        });
    }

    private JSONObject load(String group, String iconUrl) throws Exception {
        // The campaign path follows app, BRANDING, false and the group, so each test's group gets
        // its own answer.
        Server.put("/v1/campaigns/iga-app/BRANDING/false/" + group, new JSONObject().put("offerId", "iga-" + group)
                .put("imageUrl", Server.URL + "/media/iga-image.png").put("iconUrl", iconUrl)
                .put("igaClickUrl", "https://brand.example").toString());
        new IgaAssetManager().loadAssets(host, AdManager.getInstance().getNetworks(), group);
        Server.waitUntil(() -> result.get() != null);
        // A failure is stored as "failed: …", which is not JSON, so this constructor throws and
        // the test fails.
        return new JSONObject(result.get());
    }

    @Test
    public void assetsOfEveryContainerArriveWithTheirFiles() throws Exception {
        JSONObject assets = load("Arena", Server.URL + "/media/iga-icon.png");
        assertEquals(4, assets.length());
        JSONObject banner = assets.getJSONObject("BANNER");
        assertEquals("iga-Arena", banner.getString("offerId"));
        assertEquals(512, banner.getInt("width"));
        // The campaign's igaClickUrl comes back under igaFUClickUrl.
        assertEquals("https://brand.example", banner.getString("igaFUClickUrl"));
        assertTrue(new File(banner.getString("path")).exists() && new File(banner.getString("iconPath")).exists());
    }

    @Test
    public void aMissingIconStillLetsTheAssetsReport() throws Exception {
        JSONObject assets = load("Track", Server.URL + "/media/no-such-icon.png");
        JSONObject banner = assets.getJSONObject("BANNER");
        assertTrue(new File(banner.getString("path")).exists());
        // A failed icon download still ends in onSuccess: the icon path is empty and the error is
        // carried inside the asset.
        assertEquals("", banner.getString("iconPath"));
        assertTrue(banner.getString("errorMessage").length() > 0);
    }
}
