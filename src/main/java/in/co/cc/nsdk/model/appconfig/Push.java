/*
 * Gson-mapped settings for one entry in the config's push list: a name, a key, a sender id, a
 * secret, and an enable flag that reads false when missing.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Push
{

	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("key")
	@Expose
	public String key;
	@SerializedName("sender_id")
	@Expose
	public String senderId;
	@SerializedName("secret")
	@Expose
	public String secret;
	@SerializedName("enable")
	@Expose
	public boolean enable;

}
