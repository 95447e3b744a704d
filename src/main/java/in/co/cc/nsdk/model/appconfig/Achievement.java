/*
 * Holds the Id list read from "ids"; the list starts empty, not null.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Achievement {

	@SerializedName("ids")
	@Expose
	public List<Id> ids = new ArrayList<Id>();
}
