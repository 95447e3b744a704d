/*
 * Holds one enable flag as a Boolean, so an absent key leaves it null, not false.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Branch {

	@SerializedName("enable")
	@Expose
	public Boolean enable;

}
