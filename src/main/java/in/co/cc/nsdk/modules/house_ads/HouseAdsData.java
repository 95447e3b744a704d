package in.co.cc.nsdk.modules.house_ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "house_ads" block of the config.
 */
public class HouseAdsData {

    @SerializedName("enable")
    @Expose
    public boolean enable;
}
