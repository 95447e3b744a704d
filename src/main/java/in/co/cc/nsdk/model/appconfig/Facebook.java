/*
 * Holds the app id and scope strings from the facebook part of o_auth.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Facebook {


	@SerializedName("app_id")
	@Expose
	public String appId;
	@SerializedName("scope")
	@Expose
	public String scope;

}
