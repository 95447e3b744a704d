package com.tellalin.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.ads.fragment.ListViewAdFragment;
import com.tellalin.sdk.ads.fragment.OutStreamAdFragment;
import com.tellalin.sdk.ads.fragment.ViewGroupAdFragment;
import com.tellalin.sdk.ads.fragment.WebViewAdFragment;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.osvad.OsvadContainer;
import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;
import com.tellalin.sdk.player.InterstitialVideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Out-stream video placed by the app in a list, a view group and a web page. */
@RunWith(RobolectricTestRunner.class)
public class OutStreamTest {
    private final Events events = new Events().install();
    private Activity host;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Server.put("/v1/apps/os-app", "{\"securityKey\":\"os-key\"}");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(host);
        host.setContentView(root);
    }

    /** Caches the screen's in-feed campaign through the SDK and hands it to the fragment's arguments. */
    private <T extends OutStreamAdFragment> T fragment(T fragment, String screen) throws Exception {
        Server.put("/v1/campaigns/os-app/VIDEO/false/" + screen, new JSONObject().put("offerId", "os-" + screen)
                .put("videoUrl", Server.URL + "/media/feed.mp4").put("videoClickUrl", "https://brand.example").toString());
        TellalinAds.setTellalinConfig("os-app", "os-key", host);
        AdConfig config = AdConfig.createWith(screen, false, AdFormat.VIDEO);
        config.outStreamVideoType = OutStreamVideoType.IN_FEED;
        AdManager.getInstance().cacheAd(config);
        Server.waitUntil(() -> events.has("ready " + screen));
        AtomicReference<AdCampaign> campaign = new AtomicReference<>();
        AdManager.getInstance().getNetworks().get(0).showAdInContainer(config, new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
            public void onSuccess(AdCampaign c) {
                campaign.set(c);
            }

            public void onFailure(String message) {
            }
        });
        Bundle arguments = new Bundle();
        arguments.putSerializable("AD_CAMPAIGN", campaign.get());
        arguments.putSerializable("AD_CONFIG", config);
        arguments.putSerializable("AD_NETWORK_INFO", new AdNetworkInfo(AdNetworkInfo.TELLALIN, null, new HashMap<>()));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Test
    public void viewGroupHostsThePlayerWhichReportsToTheDelegate() throws Exception {
        FrameLayout slot = new FrameLayout(host);
        root.addView(slot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        ViewGroupAdFragment fragment = fragment(new ViewGroupAdFragment(), "Group");
        fragment.bind(slot, host);
        fragment.addPlayerLayout();
        Server.waitUntil(() -> fragment.getView() != null);

        TellalinOutStreamAdPlayerLayout player = (TellalinOutStreamAdPlayerLayout) slot.getChildAt(0);
        assertEquals(300, slot.getLayoutParams().height);
        assertSame(player, fragment.getView().getParent());
        InterstitialVideoView video = (InterstitialVideoView) fragment.getAdLayout().getTellalinVideoView();
        MediaPlayer mediaPlayer = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("feed"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        mediaPlayer.setDataSource("feed");
        mediaPlayer.prepare();
        video.onPrepared(mediaPlayer);
        video.onCompletion(mediaPlayer);
        Server.waitUntil(() -> events.has("completed Group"));
        assertEquals("[ready Group, ready Group, completed Group]", events.list.toString());
    }

    @Test
    public void listGetsTheAdAsOneMoreRowAtItsPosition() throws Exception {
        ListView list = new ListView(host);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        // the app's rows are of two kinds, odd and even
        ArrayAdapter<String> rows = new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("a", "b", "c", "d"))) {
            public int getViewTypeCount() { return 2; }
            public int getItemViewType(int i) { return i % 2; }
        };
        list.setAdapter(rows);
        ListViewAdFragment fragment = fragment(new ListViewAdFragment(), "List");
        fragment.bind(list, host, 2);
        fragment.wrapAdapter();
        Server.waitUntil(() -> fragment.getView() != null);

        assertEquals(5, list.getAdapter().getCount());
        assertEquals(-1, list.getAdapter().getItem(2));
        assertEquals("c", list.getAdapter().getItem(3));
        assertTrue(list.getAdapter().getView(2, null, list) instanceof TellalinOutStreamAdPlayerLayout);
        assertSame(list.getAdapter().getView(2, null, list), fragment.getView().getParent());
        // each app row keeps its kind, and the ad row has one of its own
        assertEquals(3, list.getAdapter().getViewTypeCount());
        assertEquals(Arrays.asList(0, 1, 2, 0, 1), Arrays.asList(list.getAdapter().getItemViewType(0),
                list.getAdapter().getItemViewType(1), list.getAdapter().getItemViewType(2),
                list.getAdapter().getItemViewType(3), list.getAdapter().getItemViewType(4)));

        // the app adds a row to its own adapter: the list hears of it
        rows.add("e");
        assertEquals(6, list.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("e", list.getItemAtPosition(5));
    }

    @Test
    public void webPageSlotPlacesThePlayerAtItsBounds() throws Exception {
        WebView page = new WebView(host);
        root.addView(page);
        WebViewAdFragment fragment = fragment(new WebViewAdFragment(), "Page");
        page.loadUrl("https://publisher.example/article");
        fragment.bind(host, page);
        fragment.setup(host);
        // the loaded page sees the bridge once it loads again, and the slot script runs then
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://publisher.example/article");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window.TellalinOsvad"));
        Object agent = shadowOf(page).getJavascriptInterface("TellalinOsvad");
        Method init = agent.getClass().getDeclaredMethod("onInit");
        init.setAccessible(true);
        init.invoke(agent);
        Server.waitUntil(() -> fragment.getView() != null);
        assertNotNull(fragment.getView());
        TellalinOutStreamAdPlayerLayout player = (TellalinOutStreamAdPlayerLayout) page.getChildAt(0);

        // the slot script reports page coordinates; the container scales them by the page's zoom
        java.lang.reflect.Field field = agent.getClass().getDeclaredField("this$0");
        field.setAccessible(true);
        Object osvad = field.get(agent);
        field = osvad.getClass().getDeclaredField("container");
        field.setAccessible(true);
        ((OsvadContainer) field.get(osvad)).setBounds(10, 20, 320, 400, 2f);
        shadowOf(Looper.getMainLooper()).idle();
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) player.getLayoutParams();
        assertEquals(20, params.x);
        assertEquals(40, params.y);
        assertEquals(640, params.width);
        assertEquals(800, params.height);
    }

    @Test
    public void listRowPlayerTakesTheVideosShapeAcrossTheScreen() throws Exception {
        ListView list = new ListView(host);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        ListViewAdFragment fragment = fragment(new ListViewAdFragment(), "Shape");
        fragment.bind(list, host, 1);
        fragment.wrapAdapter();
        Server.waitUntil(() -> fragment.getView() != null);

        InterstitialVideoView video = (InterstitialVideoView) fragment.getAdLayout().getTellalinVideoView();
        MediaPlayer mediaPlayer = new MediaPlayer() {
            public int getVideoWidth() { return 1280; }
            public int getVideoHeight() { return 640; }
        };
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("wide"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        mediaPlayer.setDataSource("wide");
        mediaPlayer.prepare();
        video.onPrepared(mediaPlayer);
        // Robolectric's screen is 320X470: a 2:1 video gets the full 320 width and half of it in height
        ViewGroup.LayoutParams params = video.getLayoutParams();
        assertEquals("320x160", params.width + "x" + params.height);
    }
}
