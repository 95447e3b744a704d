/*
 * Adds a reward callback, carrying a type and amount, to AdListener's ad lifecycle events.
 */
package ads.video;

public interface RewardedAdListener extends AdListener {
    void onReward(String type, double amount);
}
