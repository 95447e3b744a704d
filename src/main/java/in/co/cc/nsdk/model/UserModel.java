/*
 * Holds a user profile, social account ids and an open-ended additionalAttributes JSON object, and
 * moves it between this model and org.json. toJsonString emits only populated fields under the
 * same keys that the JSONObject constructor reads back, and the Gson annotations name those same
 * keys. setAdditionalAttributesFromHashMap merges new string pairs into additionalAttributes by
 * flattening the existing object through the private getAdditionalAttributesHashMap and then
 * building a fresh object. age and phone are kept as strings, so nothing here parses or
 * range-checks them.
 */
package in.co.cc.nsdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.utils.GeneralUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {

    @Expose
    @SerializedName("firstName")
    public String firstName;
    @Expose
    @SerializedName("lastName")
    public String lastName;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("fbId")
    public String fbId;
    @Expose
    @SerializedName("googleId")
    public String googleId;
    @Expose
    @SerializedName("twitterId")
    public String twitterId;
    @Expose
    @SerializedName("age")
    public String age;
    @Expose
    @SerializedName("gender")
    public String gender;
    @Expose
    @SerializedName("city")
    public String city;
    @Expose
    @SerializedName("address")
    public String address;
    @Expose
    @SerializedName("phone")
    public String phone;
    @Expose
    @SerializedName("nordedexId")
    public String nordedexId;
    @Expose
    @SerializedName("profilePic")
    public String profilePic;
    @Expose
    @SerializedName("gameInterests")
    public String gameInterests;
    @Expose
    @SerializedName("createdOn")
    public String createdOn;
    @Expose
    @SerializedName("updatedOn")
    public String updatedOn;
    /**
     * Stays a JSONObject so stored values keep their JSON types; it is null when the source JSON
     * had no object under this key.
     */
    @Expose
    @SerializedName("additionalAttributes")
    public JSONObject additionalAttributes;


    /**
     *
     * @return
     * The additionalAttributes
     */
    private HashMap<String, String> getAdditionalAttributesHashMap() {
        // Returning null instead of an empty map lets the merge start from a fresh map.
        if (additionalAttributes == null) {
            return null;
        }
        HashMap<String, String> tempMap = null;
        try {
            tempMap = new HashMap<>();
            String key;
            Iterator<String> keysIterator = additionalAttributes.keys();
            while (keysIterator.hasNext()) {
                key = keysIterator.next();
                // Each value becomes text through String.valueOf, for example true becomes "true";
                // the map is only used to decide which keys exist and to supply new values.
                tempMap.put(key, String.valueOf(additionalAttributes.get(key)));
            }
        } catch (Exception e) {
            // A failure part way through still returns the entries copied before it.
            e.printStackTrace();
        }
        return tempMap;
    }

    /**
     *
     * @param attributesHashMap
     * The additionalAttributes
     */
    public void setAdditionalAttributesFromHashMap(HashMap<String, String> attributesHashMap) {
        // Null or empty input is a no-op, so additionalAttributes keeps its current reference,
        // null included.
        if (attributesHashMap == null || attributesHashMap.size() == 0) {
            return;
        }
        HashMap<String, String> map = getAdditionalAttributesHashMap();
        if (map == null) {
            map = new HashMap<>();
        }
        for (String aAttributesHashMapKey : attributesHashMap.keySet()) {
            // A key already in additionalAttributes is skipped, so existing values take precedence
            // over incoming ones.
            if (map.containsKey(aAttributesHashMapKey)) {
                continue;
            }
            map.put(aAttributesHashMapKey, attributesHashMap.get(aAttributesHashMapKey));
        }
        // Builds a new JSONObject and assigns it, so a reference to the previous
        // additionalAttributes taken earlier does not see the merged keys.
        if (map.size() > 0) {
            JSONObject obj = new JSONObject();
            for (String mapKey : map.keySet()) {
                try {
                    // Existing keys are copied from the old object with opt, keeping their
                    // original JSON type, while new keys take their string value. Example: old
                    // {"level":3} plus {"level":"9","team":"red"} gives {"level":3,"team":"red"}.
                    // A null incoming value drops its key, since JSONObject.put with null removes
                    // the entry.
                    obj.put(mapKey, additionalAttributes != null && additionalAttributes.has(mapKey)
                            ? additionalAttributes.opt(mapKey) : map.get(mapKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.additionalAttributes = obj;
        }
    }

    /**
     * Each field goes in only when TextUtils.isEmpty says it is neither null nor "", so an unset
     * field is absent from the output rather than written as null or an empty string.
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(firstName)) {
                obj.put("firstName", firstName);
            }
            if (!TextUtils.isEmpty(lastName)) {
                obj.put("lastName", lastName);
            }
            if (!TextUtils.isEmpty(email)) {
                obj.put("email", email);
            }
            if (!TextUtils.isEmpty(fbId)) {
                obj.put("fbId", fbId);
            }
            if (!TextUtils.isEmpty(googleId)) {
                obj.put("googleId", googleId);
            }
            if (!TextUtils.isEmpty(twitterId)) {
                obj.put("twitterId", twitterId);
            }
            if (!TextUtils.isEmpty(age)) {
                obj.put("age", age);
            }
            if (!TextUtils.isEmpty(gender)) {
                obj.put("gender", gender);
            }
            if (!TextUtils.isEmpty(city)) {
                obj.put("city", city);
            }
            if (!TextUtils.isEmpty(address)) {
                obj.put("address", address);
            }
            if (!TextUtils.isEmpty(phone)) {
                obj.put("phone", phone);
            }
            if (!TextUtils.isEmpty(nordedexId)) {
                obj.put("nordedexId", nordedexId);
            }
            if (!TextUtils.isEmpty(profilePic)) {
                obj.put("profilePic", profilePic);
            }
            if (!TextUtils.isEmpty(gameInterests)) {
                obj.put("gameInterests", gameInterests);
            }
            if (!TextUtils.isEmpty(createdOn)) {
                obj.put("createdOn", createdOn);
            }
            if (!TextUtils.isEmpty(updatedOn)) {
                obj.put("updatedOn", updatedOn);
            }
            if (additionalAttributes != null) {
                // Nested as a JSON object, so it serializes as an object and not as escaped text.
                obj.put("additionalAttributes", additionalAttributes);
            }
        } catch (Throwable e) {
            // Errors are logged and swallowed; whatever was added before the failure is still
            // returned as a string.
            e.printStackTrace();
        }
        return obj.toString();
    }

    public UserModel() {
    }

    /**
     * The object must not be null. optString turns an absent key into an empty string, and each
     * result passes through GeneralUtil.getNonEmptyOrNullString before it is assigned to its
     * field.
     */
    public UserModel(JSONObject object) {
        this.firstName = GeneralUtil.getNonEmptyOrNullString(object.optString("firstName"));
        this.lastName = GeneralUtil.getNonEmptyOrNullString(object.optString("lastName"));
        this.email = GeneralUtil.getNonEmptyOrNullString(object.optString("email"));
        this.fbId = GeneralUtil.getNonEmptyOrNullString(object.optString("fbId"));
        this.googleId = GeneralUtil.getNonEmptyOrNullString(object.optString("googleId"));
        this.twitterId = GeneralUtil.getNonEmptyOrNullString(object.optString("twitterId"));
        this.age = GeneralUtil.getNonEmptyOrNullString(object.optString("age"));
        this.gender = GeneralUtil.getNonEmptyOrNullString(object.optString("gender"));
        this.city = GeneralUtil.getNonEmptyOrNullString(object.optString("city"));
        this.address = GeneralUtil.getNonEmptyOrNullString(object.optString("address"));
        this.phone = GeneralUtil.getNonEmptyOrNullString(object.optString("phone"));
        this.nordedexId = GeneralUtil.getNonEmptyOrNullString(object.optString("nordedexId"));
        this.profilePic = GeneralUtil.getNonEmptyOrNullString(object.optString("profilePic"));
        this.gameInterests = GeneralUtil.getNonEmptyOrNullString(object.optString("gameInterests"));
        this.createdOn = GeneralUtil.getNonEmptyOrNullString(object.optString("createdOn"));
        this.updatedOn = GeneralUtil.getNonEmptyOrNullString(object.optString("updatedOn"));
        // Gets null when the key is missing or its value is not a JSON object.
        this.additionalAttributes = object.optJSONObject("additionalAttributes");
    }
}
