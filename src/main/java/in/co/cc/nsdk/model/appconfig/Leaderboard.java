/*
 * Holds the id, name and title strings of one entry in the config's leaderboard list.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Leaderboard {

	@SerializedName("id")
	@Expose
	public String id;
	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("title")
	@Expose
	public String title;

}
