package in.co.cc.nsdk.modules.rateus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "rate_us" block of the config. Version and device lists are ';'-separated; icon_name and
 * bg_img are drawable names; the *_session values are lifetime session counts.
 */
public class RateUsData {

    @SerializedName("enable")
    @Expose
    public boolean enable;
    @SerializedName("debug")
    @Expose
    public boolean debug;
    @SerializedName("excluded_versions")
    @Expose
    public String excluded_versions;
    @SerializedName("device_ids")
    @Expose
    public String device_ids;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("icon_name")
    @Expose
    public String icon_name;
    @SerializedName("bg_img")
    @Expose
    public String bg_img;
    @SerializedName("first_launch_session")
    @Expose
    public int first_launch_session;
    @SerializedName("later_session")
    @Expose
    public int later_session;
    @SerializedName("no_thanks_session")
    @Expose
    public int no_thanks_session;
}
