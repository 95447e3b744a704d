/*
 * Holds basic app metadata (version, name, created and updated stamps) plus a free-form JSON
 * object of extra attributes, and converts it to and from org.json. The JSONObject constructor
 * reads each field, and toJsonString writes back only the non-empty strings and a non-null
 * attribute object. setAdditionalAttributesFromHashMap merges string pairs into the attribute
 * object. It does this through the private getAdditionalAttributesHashMap, which flattens the
 * current object to strings, and then replaces additionalAttributes with a newly built object.
 */
package in.co.cc.nsdk.model.app;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.utils.GeneralUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModel
{
	@SerializedName("version")
	@Expose
	public String version;

	@SerializedName("name")
	@Expose
	public String name;

	@SerializedName("createdOn")
	@Expose
	public String createdOn;

	@SerializedName("updatedOn")
	@Expose
	public String updatedOn;

	@SerializedName("additionalAttributes")
	@Expose
	public JSONObject additionalAttributes;

	/**
	 * Flattens additionalAttributes into a string map through optString. It returns null only when
	 * there is no object; if the iteration throws, the map filled so far is returned instead.
	 */
	private HashMap<String, String> getAdditionalAttributesHashMap()
	{
		if (additionalAttributes == null)
			return null;

		HashMap<String, String> additionalAttributesHash = null;
		try
		{
			additionalAttributesHash = new HashMap<String, String>();
			Iterator<String> keys = additionalAttributes.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				// Non-string values are held here in their string form.
				additionalAttributesHash.put(key, additionalAttributes.optString(key));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return additionalAttributesHash;
	}

	public void setAdditionalAttributesFromHashMap(HashMap<String, String> hashMap)
	{
		// A null or empty map changes nothing, and additionalAttributes stays as it was.
		if (hashMap == null || hashMap.size() == 0)
			return;
		HashMap<String, String> additionalAttributesHash = getAdditionalAttributesHashMap();
		if (additionalAttributesHash == null)
			additionalAttributesHash = new HashMap<String, String>();
		// Existing attributes are kept; only new keys are added
		for (String key : hashMap.keySet())
		{
			if (additionalAttributesHash.containsKey(key))
				continue;
			additionalAttributesHash.put(key, hashMap.get(key));
		}
		if (additionalAttributesHash.size() <= 0)
			return;
		JSONObject jsonObject = new JSONObject();
		for (String key : additionalAttributesHash.keySet())
		{
			try
			{
				// Keys already in the old object keep their original JSON value and type, not the
				// flattened string: old {"level":3} merged with {"level":"5","mode":"easy"} gives
				// {"level":3,"mode":"easy"}.
				jsonObject.put(key, additionalAttributes != null && additionalAttributes.has(key)
						? additionalAttributes.opt(key) : additionalAttributesHash.get(key));
			} catch (JSONException e)
			{
				// A failed put drops only that key, and the loop goes on with the rest.
				e.printStackTrace();
			}
		}
		// The field gets a new object instead of being edited in place, so a holder of the old
		// object does not see the merge.
		additionalAttributes = jsonObject;
	}

	public AppModel()
	{
	}

	/**
	 * Null or empty strings are left out of the output. Any error is printed, and the JSON built
	 * up to that point is still returned.
	 */
	public String toJsonString()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			if (!TextUtils.isEmpty(version))
				jsonObject.put("version", version);
			if (!TextUtils.isEmpty(name))
				jsonObject.put("name", name);
			if (!TextUtils.isEmpty(createdOn))
				jsonObject.put("createdOn", createdOn);
			if (!TextUtils.isEmpty(updatedOn))
				jsonObject.put("updatedOn", updatedOn);
			if (additionalAttributes != null)
				jsonObject.put("additionalAttributes", additionalAttributes);

		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * jsonObject must not be null. optString gives an empty string for a missing key, and that
	 * string goes through GeneralUtil.getNonEmptyOrNullString; optJSONObject gives null when the
	 * key is missing or is not an object.
	 */
	public AppModel(JSONObject jsonObject)
	{
		this.version = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("version"));
		this.name = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("name"));
		this.createdOn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("createdOn"));
		this.updatedOn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("updatedOn"));
		this.additionalAttributes = jsonObject.optJSONObject("additionalAttributes");
	}
}
