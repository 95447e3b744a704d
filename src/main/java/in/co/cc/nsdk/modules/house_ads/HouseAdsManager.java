package in.co.cc.nsdk.modules.house_ads;

/**
 * Holds the house ads switch from the config; the AdMob layer shows house ads only while it is on.
 */
public class HouseAdsManager {

    private static HouseAdsManager sInstance;
    private boolean enable = false;

    public static HouseAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new HouseAdsManager();
        }
        return sInstance;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }
}
