package in.co.cc.nsdk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromoViewPagerImageActivity;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromoYoutubeActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Cross promotion: campaigns from the rewards host, the image pager and the YouTube activity. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

    /**
     * The path ends in the game_id "cbjr2" that the config below sets, and the campaign list is
     * served from this address.
     */
    private static final String CAMPAIGNS_URL = "https://rewards.example/api/v1/playon/crosscampaign/getcrosscampaign/cbjr2";

    /**
     * The id is used as addid, as addname and as the file name in filepath. The v parameter of
     * addurl is the video id that the YouTube activity is expected to load.
     */
    private static String image(String id, String pkg, String video, String status) {
        return "{\"addid\":\"" + id + "\",\"addname\":\"" + id + "\",\"packagename\":\"" + pkg + "\","
                + "\"filepath\":\"https://rewards.example/cp/" + id + ".png\","
                + "\"addurl\":\"https://www.youtube.com/watch?v=" + video + "\",\"videourl\":\"\","
                + "\"priority\":\"1\",\"status\":\"" + status + "\"}";
    }

    /**
     * Each campaign has exactly one spot. Its format and spot id decide whether the pager shows
     * its images.
     */
    private static String campaign(String name, String format, String spotId, String images) {
        return "{\"campaignname\":\"" + name + "\",\"description\":\"\",\"status\":\"Active\",\"layout\":\"full\","
                + "\"frequency\":\"1\",\"format\":\"" + format + "\",\"autoshuffle\":\"No\","
                + "\"spot\":[{\"spotid\":\"" + spotId + "\",\"spotname\":\"menu\",\"game_spot_name\":\"main_menu\"}],"
                + "\"images\":[" + images + "]}";
    }

    /**
     * These are the messages logged under the YouTubePlayer tag, oldest first. The log is never
     * cleared, so later checks only test that an entry is present.
     */
    private static List<String> youtubeLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YouTubePlayer")) {
            out.add(item.msg);
        }
        return out;
    }

    /** Puts a 7x5 PNG on the stand-in server at url, as the campaign's image host would serve it. */
    private static void putPng(String url) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The odd 7x5 size lets the width and height checks below show that the bitmap came from
        // this PNG and not from a default image.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "image/png");
        c.getOutputStream().write(png.toByteArray());
        // The image must be stored before the campaign that points at it is served.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void campaignsAreFetchedAndBothActivitiesShowThem() throws Exception {
        putPng("https://rewards.example/cp/a1.png");
        Host.http("PUT", CAMPAIGNS_URL, "{\"Success\":\"true\",\"Data\":["
                + campaign("puzzle", "Image", "spot1", image("a1", "com.example.puzzle", "abc123", "Active")) + ","
                + campaign("racer", "Video", "spot2", image("a2", "com.example.racer", "xyz789", "Active") + ","
                + image("a3", "com.example.old", "old000", "Inactive"))
                + "]}");
        Activity activity = Host.launch().get();
        // ad_spot_id spot1 selects the puzzle campaign. ad_type comes back unchanged as the
        // YoutubeKey extra of the YouTube intent.
        Host.applyConfig("{\"crosspromotion\":[{\"enable\":true,\"game_id\":\"cbjr2\",\"ad_spot_id\":\"spot1\","
                + "\"ad_type\":\"cbjr2-youtube-key\",\"sdk_debug\":true}]}");
        NAZARASDK.initializeNSDK(activity);
        // The campaigns are fetched in the background, so showCP and getCPResponse are used only
        // once this reports ready.
        Host.await("campaigns", NAZARASDK.CrossPromotion::isCPReady);
        assertTrue(NAZARASDK.CrossPromotion.getCPResponse().contains("\"racer\""));

        // the image pager shows the active images of the Image campaigns of spot1
        NAZARASDK.CrossPromotion.showCP();
        Intent pagerIntent = shadowOf(activity).getNextStartedActivity();
        CrossPromoViewPagerImageActivity pagerActivity =
                Robolectric.buildActivity(CrossPromoViewPagerImageActivity.class, pagerIntent).setup().get();
        // Running the queued main-thread work lets the pager lay out its page and start the image
        // request.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) pagerActivity.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        // There is one page because a2 sits in a Video campaign on spot2 and a3 is Inactive.
        assertEquals(1, pager.getAdapter().getCount());
        NetworkImageView image = (NetworkImageView) pager.getChildAt(0);
        // The image arrives asynchronously, and the drawable is a BitmapDrawable only after the
        // download completes.
        Host.await("campaign image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(5, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        // A click opens the ad's addurl and finishes the pager.
        pager.getChildAt(0).performClick();
        assertEquals("https://www.youtube.com/watch?v=abc123",
                shadowOf(pagerActivity).getNextStartedActivity().getDataString());
        assertTrue(pagerActivity.isFinishing());

        // the YouTube activity finds the ad of the first campaign too, and plays its video
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            NAZARASDK.CrossPromotion.showCP("a1");
            Intent youtubeIntent = shadowOf(activity).getNextStartedActivity();
            assertEquals("cbjr2-youtube-key", youtubeIntent.getStringExtra("YoutubeKey"));
            Robolectric.buildActivity(CrossPromoYoutubeActivity.class, youtubeIntent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(youtubeLog().toString(), youtubeLog().contains("loadVideo abc123"));

            // a2 is found although its campaign is on spot2 and not the configured spot1, so
            // lookup by ad id covers every campaign.
            NAZARASDK.CrossPromotion.showCP("a2");
            Robolectric.buildActivity(CrossPromoYoutubeActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // "loadVideo abc123" is still in the log, so this passes only because a new entry was
            // added.
            assertTrue(youtubeLog().contains("loadVideo xyz789"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
