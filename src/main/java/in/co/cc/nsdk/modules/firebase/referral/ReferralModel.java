package in.co.cc.nsdk.modules.firebase.referral;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "firebase_referral" block of the app config, handed to ReferralManager.enable.
 */
public class ReferralModel {

	@SerializedName("enable_new")
	@Expose
	public boolean enable_new;

	@SerializedName("excluded_versions")
	@Expose
	public String excluded_versions;

	@SerializedName("link_domain")
	@Expose
	public String link_domain;

	@SerializedName("package_name")
	@Expose
	public String package_name;

	@SerializedName("title")
	@Expose
	public String title;

	@SerializedName("message")
	@Expose
	public String message;

	@SerializedName("play_store_url")
	@Expose
	public String play_store_url;

	@SerializedName("utm_source")
	@Expose
	public String utm_source;

	@SerializedName("referral_points")
	@Expose
	public String referral_points;

	@SerializedName("show_log")
	@Expose
	public boolean show_log;

	@SerializedName("share_via")
	@Expose
	public String share_via;

	@SerializedName("referral_base_url")
	@Expose
	public String referral_base_url;
}
