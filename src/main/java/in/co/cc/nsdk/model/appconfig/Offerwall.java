/*
 * Gson-mapped settings for one entry in the config's offerwall list: a name, a title, two key
 * strings and three switches.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Offerwall {

	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("enable")
	@Expose
	public boolean enable;
	@SerializedName("sdk_debug")
	@Expose
	public boolean sdk_debug;
	@SerializedName("key")
	@Expose
	public String key;
	@SerializedName("key1")
	@Expose
	public String key1;
	/**
	 * debug and sdk_debug come from separate JSON keys and are set on their own.
	 */
	@SerializedName("debug")
	@Expose
	public boolean debug;
	@SerializedName("title")
	@Expose
	public String title;
}
