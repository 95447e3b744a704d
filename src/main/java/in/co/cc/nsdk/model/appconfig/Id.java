/*
 * Wraps one private key string that Gson fills and getKey returns.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Id {

	@SerializedName("key")
	@Expose
	private String key;

	public String getKey() {
		return key;
	}
}
