package in.co.cc.nsdk.modules.forceupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "force_update" block of the config. Version and device lists are ';'-separated.
 */
public class ForceUpdateData {

    @SerializedName("enable")
    @Expose
    public boolean enable;
    @SerializedName("debug")
    @Expose
    public boolean debug;
    @SerializedName("play_store_version")
    @Expose
    public String play_store_version;
    @SerializedName("excluded_versions")
    @Expose
    public String excluded_versions;
    @SerializedName("skip_excluded_versions")
    @Expose
    public boolean skip_excluded_versions;
    @SerializedName("device_ids")
    @Expose
    public String device_ids;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("message")
    @Expose
    public String message;
}
