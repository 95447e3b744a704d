package in.co.cc.nsdk.subscription.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store returns them (JSON).
 */
public class SkuDetails {
    /**
     * mItemType is the type the caller passes in, while mType is the JSON's own "type" field; the
     * two are never compared.
     */
    private final String mItemType;
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Throws JSONException on text that isn't a JSON object. Absent fields read as "" rather
        // than failing.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
