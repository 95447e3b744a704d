/*
 * Carries device and carrier identifiers plus a free-form additionalAttributes JSON object, and
 * converts them to and from org.json form. The JSONObject constructor reads the same keys that
 * toJsonString writes, so a string produced by toJsonString can be parsed back into a model.
 * setAdditionalAttributesFromHashMap merges string pairs into additionalAttributes through the
 * private getAdditionalAttributesHashMap, which first flattens the current object into strings.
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

public class DeviceModel {

    @Expose
    @SerializedName("platform")
    public String platform;
    @Expose
    @SerializedName("platform_version")
    public String platformVersion;
    @Expose
    @SerializedName("model")
    public String model;
    @Expose
    @SerializedName("manufacturer")
    public String manufacturer;
    @Expose
    @SerializedName("os")
    public String os;
    @Expose
    @SerializedName("mcc")
    public String mcc;
    @Expose
    @SerializedName("mnc")
    public String mnc;
    @Expose
    @SerializedName("imei")
    public String imei;
    @Expose
    @SerializedName("imsi")
    public String imsi;
    @Expose
    @SerializedName("msisdn")
    public String msisdn;
    @Expose
    @SerializedName("advertising_id")
    public String advertisingId;
    @Expose
    @SerializedName("createdOn")
    public String createdOn;
    @Expose
    @SerializedName("updatedOn")
    public String updatedOn;
    /**
     * Null when the parsed JSON had no object under this key, in which case toJsonString leaves
     * the key out.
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
        // Null rather than an empty map tells the merging caller that there is nothing existing to
        // keep.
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
                // String.valueOf flattens every value to text, so the number 5 becomes "5" and a
                // nested object becomes its JSON text; the merge later takes typed values from
                // additionalAttributes itself, not from this map.
                tempMap.put(key, String.valueOf(additionalAttributes.get(key)));
            }
        } catch (Exception e) {
            // If reading a value fails, the keys copied so far are still returned, not null.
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
        // A null or empty input returns at once and leaves additionalAttributes as it was, even
        // when it is null.
        if (attributesHashMap == null || attributesHashMap.size() == 0) {
            return;
        }
        HashMap<String, String> map = getAdditionalAttributesHashMap();
        if (map == null) {
            map = new HashMap<>();
        }
        for (String aAttributesHashMapKey : attributesHashMap.keySet()) {
            // Keys that already exist win, so an incoming value never overwrites a stored one.
            if (map.containsKey(aAttributesHashMapKey)) {
                continue;
            }
            map.put(aAttributesHashMapKey, attributesHashMap.get(aAttributesHashMapKey));
        }
        // A new JSONObject replaces the old reference rather than mutating it. Existing values keep
        // their JSON type.
        if (map.size() > 0) {
            JSONObject obj = new JSONObject();
            for (String mapKey : map.keySet()) {
                try {
                    // Worked example: existing {"a":1} merged with {"a":"x","b":"y"} yields
                    // {"a":1,"b":"y"}; an incoming null value leaves its key out, because
                    // JSONObject.put with null removes the mapping.
                    obj.put(mapKey, additionalAttributes != null && additionalAttributes.has(mapKey)
                            ? additionalAttributes.opt(mapKey) : map.get(mapKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.additionalAttributes = obj;
        }
    }

    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(platform)) {
                obj.put("platform", platform);
            }
            if (!TextUtils.isEmpty(platformVersion)) {
                obj.put("platform_version", platformVersion);
            }
            if (!TextUtils.isEmpty(model)) {
                obj.put("model", model);
            }
            if (!TextUtils.isEmpty(manufacturer)) {
                obj.put("manufacturer", manufacturer);
            }
            if (!TextUtils.isEmpty(os)) {
                obj.put("os", os);
            }
            if (!TextUtils.isEmpty(mnc)) {
                obj.put("mnc", mnc);
            }
            if (!TextUtils.isEmpty(mcc)) {
                obj.put("mcc", mcc);
            }
            if (!TextUtils.isEmpty(msisdn)) {
                obj.put("msisdn", msisdn);
            }
            if (!TextUtils.isEmpty(imei)) {
                obj.put("imei", imei);
            }
            if (!TextUtils.isEmpty(imsi)) {
                obj.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(advertisingId)) {
                obj.put("advertising_id", advertisingId);
            }
            if (!TextUtils.isEmpty(createdOn)) {
                obj.put("createdOn", createdOn);
            }
            if (!TextUtils.isEmpty(updatedOn)) {
                obj.put("updatedOn", updatedOn);
            }
            if (additionalAttributes != null) {
                obj.put("additionalAttributes", additionalAttributes);
            }
        } catch (Throwable e) {
            // Any failure is only logged, and the keys added before it are still serialized, so
            // the method never returns null.
            e.printStackTrace();
        }
        return obj.toString();
    }

    public DeviceModel() {
    }

    /**
     * Needs a non-null object, or the first optString call throws NullPointerException. A missing
     * key gives optString's empty string, which is then passed through
     * GeneralUtil.getNonEmptyOrNullString before it is stored.
     */
    public DeviceModel(JSONObject object) {
        this.platform = GeneralUtil.getNonEmptyOrNullString(object.optString("platform"));
        this.platformVersion = GeneralUtil.getNonEmptyOrNullString(object.optString("platform_version"));
        this.model = GeneralUtil.getNonEmptyOrNullString(object.optString("model"));
        this.manufacturer = GeneralUtil.getNonEmptyOrNullString(object.optString("manufacturer"));
        this.os = GeneralUtil.getNonEmptyOrNullString(object.optString("os"));
        this.mcc = GeneralUtil.getNonEmptyOrNullString(object.optString("mcc"));
        this.mnc = GeneralUtil.getNonEmptyOrNullString(object.optString("mnc"));
        this.imei = GeneralUtil.getNonEmptyOrNullString(object.optString("imei"));
        this.imsi = GeneralUtil.getNonEmptyOrNullString(object.optString("imsi"));
        this.msisdn = GeneralUtil.getNonEmptyOrNullString(object.optString("msisdn"));
        this.advertisingId = GeneralUtil.getNonEmptyOrNullString(object.optString("advertising_id"));
        this.createdOn = GeneralUtil.getNonEmptyOrNullString(object.optString("createdOn"));
        this.updatedOn = GeneralUtil.getNonEmptyOrNullString(object.optString("updatedOn"));
        // optJSONObject yields null when the key is absent or holds something other than an
        // object, such as a string.
        this.additionalAttributes = object.optJSONObject("additionalAttributes");
    }

}
