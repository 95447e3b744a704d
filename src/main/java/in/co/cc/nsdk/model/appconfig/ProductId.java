/*
 * Holds the key string of one product id listed under in_app_purchase.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductId {

	@SerializedName("key")
	@Expose
	public String key;

}
