package in.co.cc.nsdk.modules.rewardmerchandise;

import android.app.Activity;
import android.util.Log;

import com.nordedex.rewardsmodule.AddPlayerProfileDetailsObserver;
import com.nordedex.rewardsmodule.CampaignAvailabilityObserver;
import com.nordedex.rewardsmodule.CheckIfWinnerObserver;
import com.nordedex.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nordedex.rewardsmodule.GetPlayerProfileObserver;
import com.nordedex.rewardsmodule.IsWinnerObserver;
import com.nordedex.rewardsmodule.LeaderboardRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseWinnerObserver;
import com.nordedex.rewardsmodule.RMUtils;
import com.nordedex.rewardsmodule.RewardsInitFetch;
import com.nordedex.rewardsmodule.ScorePostObserver;
import com.nordedex.rewardsmodule.UpcomingCampaignsObserver;

/**
 * Singleton wrapper around RewardsInitFetch. The module counts as enabled while a key is set, and
 * every API call below needs a successful init first, because rewardsInitFetch stays null until
 * then.
 */
public class RewardMerchandiseManager {
    private static Activity mContext;
    private RewardsInitFetch rewardsInitFetch;
    private String key = null;
    private boolean debug = false;
    private static RewardMerchandiseManager sInstance;


    /**
     * Always prints to standard output. It also writes to logcat at error level, but only when
     * debug was passed to enable.
     */
    private void MyLog(String text) {
        System.out.println("===== myLog RewardMerchandise " + text);
        if (debug) Log.e("RewardMerchandise", text);
    }

    /**
     * Lazy and unsynchronized, so two threads calling this at the same time could each build their
     * own instance.
     */
    public static RewardMerchandiseManager getInstance() {
        if (sInstance == null) {
            sInstance = new RewardMerchandiseManager();
        }
        return sInstance;
    }

    /**
     * Sets the reward merchandise key and enables the module
     *
     * @param key   reward merchandise key
     * @param debug enable or disable debug log
     */
    public void enable(String key, boolean debug) {
        // A null key leaves the module disabled, because isEnabled only checks the key against
        // null.
        this.key = key;
        this.debug = debug;
    }

    /**
     * Clears only the key. rewardsInitFetch and mContext keep the values from an earlier init.
     */
    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        return key != null;
    }

    /**
     * Context: Activity
     * isProduction: boolean
     *
     * @return if initialise return true else return false
     */
    public boolean init(Activity context, boolean isProduction) {
        // Fails without side effects if enable was never called with a non-null key.
        if (context == null || !isEnabled()) {
            MyLog("RewardMerchandise Init failed");
            return false;
        }
        try {
            mContext = context;
            RMUtils.setBaseUrlToLive(isProduction);
            // Writes through sInstance rather than this, so it assumes init runs on the singleton.
            // If sInstance is still null, this throws a NullPointerException, the catch swallows
            // it, and init returns false.
            sInstance.rewardsInitFetch = new RewardsInitFetch(context, sInstance.key);
            // The debug flag is passed on to the rewards library only after the fetcher is built,
            // so that library's logging follows the value given to enable.
            RMUtils.showLog(sInstance.debug);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Context: Activity
     * isProduction: boolean
     * mListener: CampaignAvailabilityObserver
     *
     * @return if initialise return true else return false
     */
    public boolean init(final Activity context, boolean isProduction, final CampaignAvailabilityObserver mListener) {
        if (context == null || !isEnabled()) {
            MyLog("RewardMerchandise Init failed");
            return false;
        }
        try {
            mContext = context;
            RMUtils.setBaseUrlToLive(isProduction);
            // Wraps the caller's listener and forwards to it. A null mListener is only a problem
            // when the callback fires, not during init.
            sInstance.rewardsInitFetch = new RewardsInitFetch(context, sInstance.key, new CampaignAvailabilityObserver() {
                @Override
                public void onCampaignAvailable(boolean isAvailable, String message) {
                    mListener.onCampaignAvailable(isAvailable, message);
                }
            });
            RMUtils.showLog(sInstance.debug);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return CampaignResponse
     */
    public String getCampaignsResponse() {
        // Static call, so it does not depend on this instance's init having run.
        return RewardsInitFetch.getCampaignsResponse();

    }

    /**
     * Check if campaign are available to submit the score
     *
     * @return boolean value
     */
    public boolean isCampaignsAvailable() {
        return RewardsInitFetch.isCampaignsAvailable();
    }

    /**
     * Add player details
     *
     * @param playerId                      Player Id
     * @param scope                         Scope value
     * @param playerName                    Player name
     * @param addPlayerProfileDetailsObserver
     */
    public void addPlayerProfileDetails(String playerId, String scope, String playerName, AddPlayerProfileDetailsObserver addPlayerProfileDetailsObserver) {
        // Like every method below, this throws a NullPointerException if init has not succeeded,
        // because rewardsInitFetch is still null.
        rewardsInitFetch.addPlayerProfileDetails(playerId, scope, playerName, addPlayerProfileDetailsObserver);

    }


    /**
     * submit score for leaderboard campaigns
     *
     * @param scope                                scope
     * @param playerId                             Player Id
     * @param playerName                           Player name
     * @param score                                user score
     * @param rewardMerchandiseSocializeRespMulObserver
     */
    public void submitScore(String scope, String playerId, String playerName, String score, ScorePostObserver rewardMerchandiseSocializeRespMulObserver) {
        rewardsInitFetch.submitScore(scope, playerId, playerName, score, rewardMerchandiseSocializeRespMulObserver);
    }

    /**
     * submit score for level base campaigns
     *
     * @param scope                                scope
     * @param playerId                             Player Id
     * @param playerName                           Player name
     * @param score                                user score
     * @param level_id
     * @param rewardMerchandiseSocializeRespMulObserver
     */
    public void submitScore(String scope, String playerId, String playerName, String score, String level_id, ScorePostObserver rewardMerchandiseSocializeRespMulObserver) {
        rewardsInitFetch.submitScore(scope, playerId, playerName, score, level_id, rewardMerchandiseSocializeRespMulObserver);
    }

    /**
     * Get leaderboard campaign rewards
     *
     * @param scope
     * @param leaderboardRewardsObserver
     */
    public void getLeaderboardRewards(String scope, LeaderboardRewardsObserver leaderboardRewardsObserver) {
        rewardsInitFetch.getLeaderboardRewards(scope, leaderboardRewardsObserver);
    }

    /**
     * Get campaign rewards on level base
     *
     * @param level_id
     * @param levelBaseRewardsObserver
     */
    public void getLevelBaseRewards(String level_id, LevelBaseRewardsObserver levelBaseRewardsObserver) {
        rewardsInitFetch.getLevelBaseRewards(level_id, levelBaseRewardsObserver);
    }

    /**
     * @param dNation
     * @param pin
     * @param email
     * @param scope
     * @param score
     * @param checkWinnerDetailsSubmitted
     */
    public void submitWinnerRewardsDetails(String dNation, String pin, String email, String scope, String score, CheckWinnerDetailsSubmitted checkWinnerDetailsSubmitted) {
        rewardsInitFetch.submitWinnerRewardsDetails(dNation, pin, email, scope, score, checkWinnerDetailsSubmitted);
    }


    /**
     * Check if Winner details has been submitted
     *
     * @param winnerDetailsSubmitted
     */
    public void submitWinnerDetails(CheckWinnerDetailsSubmitted winnerDetailsSubmitted) {
        rewardsInitFetch.submitWinnerDetails(winnerDetailsSubmitted);
    }

    /**
     * Check user is winner
     *
     * @param checkIfWinnerObserver observer
     */
    public void checkIsUserWinner(CheckIfWinnerObserver checkIfWinnerObserver) {
        rewardsInitFetch.checkIfUserIsWinner(checkIfWinnerObserver);
    }

    /**
     * Check if user is Winner
     *
     * @param scope          Scope ID of the campaign
     * @param isWinnerObserver
     */
    public void isUserWinner(String scope, IsWinnerObserver isWinnerObserver) {
        rewardsInitFetch.isUserWinner(scope, isWinnerObserver);
    }

    /**
     * Get user profile
     *
     * @param getPlayerProfileObserver GetPlayerProfileObserver
     */
    public void getPlayerProfile(GetPlayerProfileObserver getPlayerProfileObserver) {
        rewardsInitFetch.getPlayerProfile(getPlayerProfileObserver);
    }

    /**
     * Get upcoming campaign details
     *
     * @param upcomingCampaignsObserver UpcomingCampaignsObserver
     */
    public void getUpcomingCampaigns(UpcomingCampaignsObserver upcomingCampaignsObserver) {
        rewardsInitFetch.getUpcomingCampaigns(upcomingCampaignsObserver);
    }

    /**
     * Get Level Base winner
     *
     * @param scope                      scope
     * @param playerId
     * @param levelId
     * @param levelBaseWinnerObserver    LevelBaseWinnerObserver
     */
    public void checkIfUserIsLevelBaseWinner(String scope, String playerId, String levelId, LevelBaseWinnerObserver levelBaseWinnerObserver) {
        rewardsInitFetch.checkIfUserIsLevelBaseWinner(scope, playerId, levelId, levelBaseWinnerObserver);
    }
}
