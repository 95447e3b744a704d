/*
 * Gson-mapped banner size and alignment strings, both null until the JSON supplies them.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerParam
{

	@SerializedName("ad_size")
	@Expose
	public String ad_size = null;
	@SerializedName("align")
	@Expose
	public String align = null;

}
