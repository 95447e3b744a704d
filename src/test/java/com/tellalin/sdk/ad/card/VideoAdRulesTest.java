package com.tellalin.sdk.ad.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.tellalin.TellalinAds;
import com.tellalin.formats.Server;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.ads.fragment.AdFragment;
import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.userinterface.view.layout.VideoAdLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules a rewarded video ad rests on: skip timer and confirmation, partial reward, replay. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdRulesTest {
    /**
     * Delegate callbacks may land on another thread while Server.waitUntil polls from the test
     * thread; a copy-on-write list lets contains and toString read while add runs.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // The securityKey served here must match the key that play passes to setTellalinConfig.
        Server.put("/v1/apps/rules-app", "{\"securityKey\":\"rules-key\"}");
        Server.put("/media/rules.mp4", "a video");
        // Each callback records only its name, plus the amount for gratification. A test can then
        // assert the whole ordered sequence as one string.
        TellalinAds.VideoAd.setDelegate(new TellalinAds.VideoAd.VideoAdDelegate() {
            public void videoAdCachingCompleted(String s, boolean r, double vc) { events.add("cached"); }
            public void videoAdCachingFailed(String s, boolean r, String m) { events.add("cacheFailed"); }
            public void videoAdDisplayed(String s, boolean r) { events.add("displayed"); }
            public void videoAdSkipped(String s, boolean r) { events.add("skipped"); }
            public void videoAdCompleted(String s, boolean r) { events.add("completed"); }
            public void videoAdGratified(String s, boolean r, double reward) { events.add("gratified " + reward); }
            public void videoAdClosed(String s, boolean r) { events.add("closed"); }
            public void videoAdClicked(String s, boolean r) { events.add("clicked"); }
            public void videoAdFailedToShow(String s, boolean r, String m) { events.add("failedToShow"); }
        });
    }

    /** Caches and shows the screen's rewarded video; its player has prepared a 10 s clip. */
    private AdFragment play(String screen, JSONObject campaign) throws Exception {
        // Every tracker gets its own path of screen plus event, so pings can count one tracker of
        // one test, e.g. /t/Skip-skip.
        JSONObject trackers = new JSONObject();
        for (String event : new String[]{"start", "skip", "gratification", "complete", "replay", "close"})
            trackers.put(event, new JSONArray().put(Server.URL + "/t/" + screen + "-" + event));
        // vc 5 is the reward that shows up as "gratified 5.0". The caller's campaign object is
        // filled in place.
        Server.put("/v1/campaigns/rules-app/VIDEO/true/" + screen, campaign.put("offerId", screen).put("vc", 5)
                .put("videoUrl", Server.URL + "/media/rules.mp4").put("trackers", trackers).toString());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("rules-app", "rules-key", host);
        TellalinAds.VideoAd.cacheRewarded(screen);
        Server.waitUntil(() -> events.contains("cached"));
        TellalinAds.VideoAd.showRewarded(screen);
        // showRewarded queues the start of the ad activity. Idling the main looper lets that run,
        // so getNextStartedActivity returns its intent.
        shadowOf(Looper.getMainLooper()).idle();
        return prepared(shadowOf(host).getNextStartedActivity());
    }

    private static AdFragment prepared(Intent intent) throws Exception {
        TellalinAdActivity activity = Robolectric.buildActivity(TellalinAdActivity.class, intent).setup().get();
        AdFragment fragment = (AdFragment) activity.getFragment(android.R.id.content);
        MediaPlayer player = new MediaPlayer();
        // ShadowMediaPlayer rejects a data source with no registered MediaInfo, so this is
        // registered before setDataSource. The clip lasts 10000 ms and prepares after 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rules"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        player.setDataSource("rules");
        // Calling onPrepared directly hands the view a player that reports the 10 s clip.
        video(fragment).onPrepared(player);
        return fragment;
    }

    private static InterstitialVideoView video(AdFragment fragment) {
        return (InterstitialVideoView) fragment.getAdLayout().getTellalinVideoView();
    }

    private static VideoAdLayout controls(AdFragment fragment) {
        return fragment.getAdLayout().getScreenLayout();
    }

    private static int pings(String part) throws Exception {
        // The ping log is JSON, so "\/" is unescaped before matching. Limit -1 keeps the trailing
        // empty piece, so a match at the very end still counts: "a/t/X b/t/X" split on "/t/X"
        // gives 3 pieces, which is 2 pings. The part is read as a regex; the parts passed here
        // hold no metacharacters.
        return Server.get("/v1/pings").replace("\\/", "/").split(part, -1).length - 1;
    }

    private void waitForClose(String screen) throws Exception {
        // The callback and the ping arrive on their own, so both are awaited before the test
        // asserts on events and pings.
        Server.waitUntil(() -> events.contains("closed") && Server.pinged("/t/" + screen + "-close"));
    }

    @Test
    public void skipWaitsForItsTimeThenAsksAndASkippedAdEarnsNothing() throws Exception {
        AdFragment fragment = play("Skip", new JSONObject().put("skip", 3));
        // With skip 3, at 1000 of 10000 ms the button stays hidden and the text counts the
        // remaining 3 − 1 = 2 seconds. At 3000 ms the button shows.
        fragment.controller.updateProgress(1000, 10000);
        assertEquals(View.GONE, controls(fragment).getTellalinSkipButton().getVisibility());
        assertEquals("You can skip this video in 2 seconds", controls(fragment).getTellalinSkipText().getText().toString());
        fragment.controller.updateProgress(3000, 10000);
        assertEquals(View.VISIBLE, controls(fragment).getTellalinSkipButton().getVisibility());

        // Before the gratification point a skip asks first, and the negative button keeps the ad
        // running.
        controls(fragment).getTellalinSkipButton().performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idled so that any finish posted by the dialog would already have run before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.getActivity().isFinishing());

        controls(fragment).getTellalinSkipButton().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForClose("Skip");
        // A confirmed skip reports no skipped or gratified callback: only cached, displayed and
        // closed.
        assertEquals("[cached, displayed, closed]", events.toString());
        assertTrue(fragment.getActivity().isFinishing());
        assertEquals(1, pings("/t/Skip-skip"));
        assertEquals(0, pings("/t/Skip-gratification"));
    }

    @Test
    public void skipAfterThePartialRewardTimeNeedsNoConfirmationAndRewards() throws Exception {
        AdFragment fragment = play("Partial", new JSONObject().put("skip", 3)
                .put("gratificationMessage", "## seconds to your reward").put("gratificationTime", 2));
        // 2500 ms is past the gratificationTime of 2 s, so the skip needs no confirmation and the
        // reward is paid.
        video(fragment).seekTo(2500);
        // Clears dialogs left by earlier tests, so the null check below sees only this click.
        ShadowAlertDialog.reset();
        controls(fragment).getTellalinSkipButton().performClick();
        waitForClose("Partial");
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals("[cached, displayed, gratified 5.0, closed]", events.toString());
        assertEquals(1, pings("/t/Partial-gratification"));
    }

    @Test
    public void replayPlaysAgainWithoutTrackingOrRewardAndClosesOnSkip() throws Exception {
        // With replayMode 1, completion shows the replay button instead of closing the ad.
        AdFragment fragment = play("Replay", new JSONObject().put("replayMode", 1));
        MediaPlayer player = new MediaPlayer();
        video(fragment).onCompletion(player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controls(fragment).getImgViewReplay().getVisibility());
        assertFalse(fragment.getActivity().isFinishing());

        controls(fragment).getImgViewReplay().performClick();
        // Replay starts a fresh ad activity, which is prepared like the first.
        Intent again = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertNotNull(again);
        AdFragment replay = prepared(again);
        controls(replay).getTellalinSkipButton().performClick();
        // Waits for the replay ping as well as closed, since the counts below rest on the replay
        // run's pings being in.
        Server.waitUntil(() -> events.contains("closed") && Server.pinged("/t/Replay-replay"));
        // The replay adds no event of its own: reward and completion are reported once, from the
        // first run. It sends neither a start nor a skip ping.
        assertEquals("[cached, displayed, gratified 5.0, completed, closed]", events.toString());
        assertEquals(1, pings("/t/Replay-start"));
        assertEquals(0, pings("/t/Replay-skip"));
        assertEquals(1, pings("/t/Replay-gratification"));
    }
}
