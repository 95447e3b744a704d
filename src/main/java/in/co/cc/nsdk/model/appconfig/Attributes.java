/*
 * Groups four ad slot settings (start, between, incentive video and end), each under its own JSON
 * key; a slot absent from the JSON stays null.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attributes {

	@SerializedName("start_ad")
	@Expose
	public StartAd startAd;
	@SerializedName("between_ad")
	@Expose
	public BetweenAd betweenAd;
	@SerializedName("incentive_video")
	@Expose
	public IncentVideoAd incentVideoAd;
	@SerializedName("end_ad")
	@Expose
	public EndAd endAd;

}
