/*
 * Holds the Incentive list read from "incentive"; the list starts empty, not null.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Ad {

	@SerializedName("incentive")
	@Expose
	public List<Incentive> incentive = new ArrayList<Incentive>();
}
