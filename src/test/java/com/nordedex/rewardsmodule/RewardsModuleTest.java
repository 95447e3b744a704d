package com.nordedex.rewardsmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.NAZARASDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NAZARASDK.RewardMerchandise as the game calls it, against the stand-in rewards server. */
@RunWith(RobolectricTestRunner.class)
public class RewardsModuleTest {

    @Test
    public void campaignScoreLeaderboardAndWinner() throws Exception {
        Activity activity = Host.launch().get();
        // The campaign is stored before init so init finds one: a leaderboard on scope "cup" with
        // one winner, whose rank-1 gift is checked below.
        Host.http("PUT", RMUtils.LIVE_BASE_URL + "/campaigns/game-42",
                "{\"campaigns\":[{\"scope\":\"cup\",\"type\":\"leaderboard\",\"winners\":1,\"rewards\":[{\"rank\":1,\"gift\":\"T-shirt\"}]}]}");

        Host.Reply available = new Host.Reply();
        NAZARASDK.RewardMerchandise.init(activity, "game-42", true, true, available::set);
        // await blocks until the reply arrives and labels a timeout. The reply body is the failure
        // message.
        assertTrue(available.await("campaigns").body, available.ok);
        assertTrue(NAZARASDK.RewardMerchandise.isCampaignsAvailable());

        Host.Reply winner = new Host.Reply();
        NAZARASDK.RewardMerchandise.checkIsUserWinner(winner::set);
        // No score has been posted yet, so the check answers not ok.
        assertFalse(winner.await("winner before any score").ok);

        // scope, player id, player name, score: the order RewardMerchandiseManager hands on
        Host.Reply low = new Host.Reply();
        NAZARASDK.RewardMerchandise.submitScore("cup", "rival", "Ravi", "400", low::set);
        assertTrue(low.await("rival score").body, low.ok);
        Host.Reply posted = new Host.Reply();
        // 900 beats the earlier 400, so this score takes rank 1 and its player id heads the
        // leaderboard.
        NAZARASDK.RewardMerchandise.submitScore("cup", "Neha Rao", "Neha", "900", posted::set);
        assertEquals(1, new JSONObject(posted.await("score").body).getInt("rank"));

        Host.Reply board = new Host.Reply();
        NAZARASDK.RewardMerchandise.getLeaderboardRewards("cup", board::set);
        JSONObject leaderboard = new JSONObject(board.await("leaderboard").body);
        assertEquals("Neha Rao", leaderboard.getJSONArray("leaderboard").getJSONObject(0).getString("player_id"));
        assertEquals("T-shirt", leaderboard.getJSONArray("rewards").getJSONObject(0).getString("gift"));

        Host.Reply won = new Host.Reply();
        NAZARASDK.RewardMerchandise.checkIsUserWinner(won::set);
        // The same check that failed before any score now succeeds after the top score.
        assertTrue(won.await("winner after the top score").body, won.ok);
    }
}
