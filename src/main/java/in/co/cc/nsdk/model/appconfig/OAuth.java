/*
 * Groups the facebook and google sign-in settings; each stays null when its key is absent.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OAuth {

	@SerializedName("facebook")
	@Expose
	public Facebook facebook;
	@SerializedName("google")
	@Expose
	public Google google;

}
