/*
 * Holds the client id, client secret, redirect URI and scope strings from the google part of
 * o_auth; each stays null when absent.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Google {

	@SerializedName("client_id")
	@Expose
	public String clientId;
	@SerializedName("client_secret")
	@Expose
	public String clientSecret;
	@SerializedName("redirect_uri")
	@Expose
	public String redirectUri;
	@SerializedName("scope")
	@Expose
	public String scope;

}
