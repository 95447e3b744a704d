package in.co.cc.nsdk.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "subscription" block of the config. enable_version and enable_device_id are ';'-separated
 * lists; license_key is the app's Base64 Play licence (public) key that purchases are checked
 * against.
 */
public class Subscription {

    @SerializedName("enable_new")
    @Expose
    public boolean enable_new;
    @SerializedName("enable_version")
    @Expose
    public String enable_version;
    @SerializedName("enable_device_id")
    @Expose
    public String enable_device_id;
    @SerializedName("test_enable")
    @Expose
    public boolean test_enable;
    @SerializedName("subscriptionID")
    @Expose
    public String subscriptionID;
    @SerializedName("subscriptionURL")
    @Expose
    public String subscriptionURL;
    @SerializedName("redir_app_package")
    @Expose
    public String redir_app_package;
    @SerializedName("debug")
    @Expose
    public boolean debug;
    @SerializedName("app_secret")
    @Expose
    public String app_secret;
    @SerializedName("license_key")
    @Expose
    public String license_key;
    @SerializedName("is_subscription")
    @Expose
    public boolean is_subscription;
    @SerializedName("gratify_value")
    @Expose
    public int gratify_value;
}
