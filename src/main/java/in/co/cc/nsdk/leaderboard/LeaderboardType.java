package in.co.cc.nsdk.leaderboard;

/**
 * One leaderboard of the app config, looked up by name or id from the game.
 */
public class LeaderboardType {
    public String name;
    public String id;
    public String title;
}
