/*
 * Gson-mapped settings for one entry in the config's exit ad list: keys, a packages string, debug
 * and test switches, and retry and caching options.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExitAds {

	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("key")
	@Expose
	public String key;
	@SerializedName("key2")
	@Expose
	public String key2;
	@SerializedName("packages")
	@Expose
	public String packages;
	@SerializedName("enable")
	@Expose
	public boolean enable;
	@SerializedName("sdk_debug")
	@Expose
	public boolean sdk_debug;
	@SerializedName("test_ads")
	@Expose
	public boolean test_ads;
	@SerializedName("retry")
	@Expose
	public int retry;
	@SerializedName("cache_onfail")
	@Expose
	public boolean cache_onfail;
	@SerializedName("delay_time")
	@Expose
	public int delay_time;
	/**
	 * spot_count is read as a boolean, not a number, so the JSON must give true or false here.
	 */
	@SerializedName("spot_count")
	@Expose
	public boolean spot_count;
}
