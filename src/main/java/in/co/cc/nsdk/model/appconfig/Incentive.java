/*
 * Gson-mapped settings for one ad network entry in the Ad incentive list. It covers keys and their
 * versions, priorities, ad kinds, timeouts, retry counts, caching and weightage options, and an
 * optional Param block. Primitive ints read 0 and most booleans read false when their key is
 * absent. video_enable and sequential are different: they start true, and keep that value when
 * Gson builds the object through the implicit no-arg constructor and the JSON leaves those keys
 * out.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Incentive {

	@SerializedName("enable")
	@Expose
	public boolean enable;
	@SerializedName("banner")
	@Expose
	public boolean banner;
	@SerializedName("interstitial")
	@Expose
	public boolean interstitial;
	@SerializedName("skippable")
	@Expose
	public boolean skippable;
	@SerializedName("data_sdk_enable")
	@Expose
	public boolean data_sdk_enable;
	@SerializedName("back_key_enable")
	@Expose
	public boolean back_key_enable;
	/**
	 * The blank line does not matter, because both annotations still apply to sdk_debug.
	 */
	@SerializedName("sdk_debug")

	@Expose
	public boolean sdk_debug;
	@SerializedName("test_ads")
	@Expose
	public boolean test_ads;
	@SerializedName("TAG")
	@Expose
	public String TAG;
	/**
	 * Three separate int priorities are kept, one general and one each for banners and ads; each
	 * reads 0 when missing.
	 */
	@SerializedName("priority")
	@Expose
	public int priority;
	@SerializedName("banner_priority")
	@Expose
	public int banner_priority;
	@SerializedName("ads_priority")
	@Expose
	public int ads_priority;
	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("key")
	@Expose
	public String key;
	@SerializedName("banner_key")
	@Expose
	public String banner_key;
	@SerializedName("key_version")
	@Expose
	public String key_version;
	@SerializedName("key2")
	@Expose
	public String key2;
	@SerializedName("key2_version")
	@Expose
	public String key2_version;
	@SerializedName("postback")
	@Expose
	public String postback;
	@SerializedName("video_key")
	@Expose
	public String video_key;
	@SerializedName("video_length")
	@Expose
	public String video_length;
	@SerializedName("video_mode")
	@Expose
	public String video_mode;
	@SerializedName("interstitial_key")
	@Expose
	public String interstitial_key;
	@SerializedName("interstitial_length")
	@Expose
	public String interstitial_length;
	@SerializedName("interstitial_postback")
	@Expose
	public String interstitial_postback;
	@SerializedName("interstitial_ori_mode")
	@Expose
	public String interstitial_ori_mode;
	/**
	 * cache_on_rt is a string, not a boolean, so its value is passed on as text.
	 */
	@SerializedName("cache_on_rt")
	@Expose
	public String cache_on_rt;
	@SerializedName("retry")
	@Expose
	public int retry;
	@SerializedName("cache_onfail")
	@Expose
	public boolean cache_onfail;
	@SerializedName("packages")
	@Expose
	public String packages;
	@SerializedName("coppa_enable")
	@Expose
	public boolean coppa_enable;
	@SerializedName("delay_time")
	@Expose
	public int delay_time;
	/**
	 * Param holds extra network settings in boxed types, so this stays null when the key is
	 * absent.
	 */
	@SerializedName("param")
	@Expose
	public Param param;
	/**
	 * Timeout and retry counts are set apart for interstitial and video, each an int that reads 0
	 * when missing.
	 */
	@SerializedName("timeout_interstitial")
	@Expose
	public int timeout_interstitial;
	@SerializedName("retry_interstitial")
	@Expose
	public int retry_interstitial;
	@SerializedName("timeout_video")
	@Expose
	public int timeout_video;
	@SerializedName("retry_video")
	@Expose
	public int retry_video;
	@SerializedName("check_zapr_permission")
	@Expose
	public boolean check_zapr_permission;
	@SerializedName("mediationLog")
	@Expose
	public boolean mediationLog;

	@SerializedName("cache_top_priority")
	@Expose
	public boolean cache_top_priority;

	@SerializedName("fetch_top_interstitial")
	@Expose
	public int fetch_top_interstitial;
	@SerializedName("fetch_top_video")
	@Expose
	public int fetch_top_video;
	/**
	 * The weightage switches pair with the two count fields below, one pair for video and one for
	 * ads.
	 */
	@SerializedName("video_cache_on_weightage")
	@Expose
	public boolean video_cache_on_weightage;
	@SerializedName("ads_cache_on_weightage")
	@Expose
	public boolean ads_cache_on_weightage;
	@SerializedName("video_weightage_count")
	@Expose
	public int video_weightage_count;
	@SerializedName("ads_weightage_count")
	@Expose
	public int ads_weightage_count;

	@SerializedName("arrange_priorities")
	@Expose
	public boolean arrange_priorities;

	@SerializedName("isFromMediation")
	@Expose
	public boolean isFromMediation;
	/**
	 * The default true here, unlike the other booleans, means a missing key leaves video turned
	 * on.
	 */
	@SerializedName("video_enable")
	@Expose
	public boolean video_enable = true;

	/**
	 * load_count_rv_int is kept as a string even though it sits among the numeric settings.
	 */
	@SerializedName("load_count_rv_int")
	@Expose
	public String load_count_rv_int;

	@SerializedName("test_gratify")
	@Expose
	public int test_gratify;

	/**
	 * sequential also starts true, so it stays true unless the JSON gives false.
	 */
	@SerializedName("sequential")
	@Expose
	public boolean sequential = true;
}
