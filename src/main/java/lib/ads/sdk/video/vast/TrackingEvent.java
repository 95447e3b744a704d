/*
 * One reward rule from an ad response; type, amount and event default to currency, 0 and COMPLETE.
 */
package lib.ads.sdk.video.vast;

public class TrackingEvent {
    private String defaultRewardType = "currency";
    private double defaultRewardAmount = 0;
    private String defaultEventType = "COMPLETE";
    public String rewardType = defaultRewardType;
    public double rewardAmount = defaultRewardAmount;
    public String eventType = defaultEventType;

}
