/*
 * Gson-mapped settings for one entry in the config's cross-promotion list: identifiers, an ad type
 * and spot, debug and test switches, and scrolling options.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CrossPromotion {

	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("enable")
	@Expose
	public boolean enable;
	@SerializedName("sdk_debug")
	@Expose
	public boolean sdk_debug;
	@SerializedName("game_id")
	@Expose
	public String game_id;
	@SerializedName("ad_type")
	@Expose
	public String ad_type;
	@SerializedName("ad_spot_id")
	@Expose
	public String ad_spot_id;
	@SerializedName("test_ads")
	@Expose
	public boolean test_ads;
	@SerializedName("auto_scroll")
	@Expose
	public boolean auto_scroll;
	/**
	 * Period and delay are plain ints taken as given. They read 0 when their keys are absent, as
	 * the booleans read false.
	 */
	@SerializedName("auto_scroll_period")
	@Expose
	public int auto_scroll_period;
	@SerializedName("auto_scroll_delay")
	@Expose
	public int auto_scroll_delay;
}
