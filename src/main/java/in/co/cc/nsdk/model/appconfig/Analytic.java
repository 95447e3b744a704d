/*
 * Gson-mapped settings for one analytics entry: a key, a name, table and database names, and three
 * switches.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Analytic
{

	@SerializedName("key")
	@Expose
	public String key;

	@SerializedName("name")
	@Expose
	public String name;

	@SerializedName("tableName")
	@Expose
	public String tableName;

	@SerializedName("databaseName")
	@Expose
	public String databaseName;

	/**
	 * Primitive booleans read false whenever the JSON leaves their key out.
	 */
	@SerializedName("enable")
	@Expose
	public boolean enable;

	@SerializedName("game_events")
	@Expose
	public boolean game_events;

	@SerializedName("nsdk_events")
	@Expose
	public boolean nsdk_events;
}
