/*
 * Gson-mapped settings for one ad slot, with the same five keys as StartAd, EndAd and
 * IncentVideoAd. Every value is kept as a string, including sec_delay.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BetweenAd
{

	@SerializedName("id")
	@Expose
	public String id;
	@SerializedName("type")
	@Expose
	public String type;
	@SerializedName("par_id")
	@Expose
	public String parID;
	@SerializedName("sec_delay")
	@Expose
	public String secDelay;
	@SerializedName("did_failed_cache")
	@Expose
	public String didFailedToCache;
}
