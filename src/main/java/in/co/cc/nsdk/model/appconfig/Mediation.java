/*
 * Gson-mapped mediation entry: a name, an enable flag, an int priority, and an Attributes group
 * with its four ad slots.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mediation
{

	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("enable")
	@Expose
	public boolean enable;
	@SerializedName("priority")
	@Expose
	public int priority;
	@SerializedName("attributes")
	@Expose
	public Attributes attributes;

}
