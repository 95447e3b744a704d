/*
 * Serializable holder filled by VastParser. errorCode stays -1 on success; otherwise errorCode and
 * errorDescription describe the failure. A successful ad carries the decoded creative, its reward
 * events and its back-key settings.
 */
package lib.ads.sdk.video.vast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VastAd implements Serializable{
    public int errorCode = -1;
    public String errorDescription;
    public String creative;
    public String extra = null;
    public boolean backEnabled = false;
    public String backKeyPressMessage = "Press back key to dismiss the ad";
    public List<TrackingEvent> trackingEvents = new ArrayList<>();
    public String mediaUrl;
    public int skipDelay;
    public int rewardDelay;
}
