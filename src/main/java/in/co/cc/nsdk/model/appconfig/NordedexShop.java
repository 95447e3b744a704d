/*
 * Holds the shop's single Boolean enable flag, which stays null when omitted.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NordedexShop {

	@SerializedName("enable")
	@Expose
	public Boolean enable;

}
