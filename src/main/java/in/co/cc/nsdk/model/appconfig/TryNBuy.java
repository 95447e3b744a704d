/*
 * Holds one configuration block that Gson fills from JSON, each public field taking the value
 * under the key in its @SerializedName. A key absent from the JSON leaves its field at the Java
 * default: null, false or 0.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TryNBuy {

    @SerializedName("messages")
    @Expose
    public Messages messages;
    @SerializedName("enable")
    @Expose
    public boolean enable;
    @SerializedName("trail_type")
    @Expose
    public String trailType;
    @SerializedName("content_id")
    @Expose
    public String sourceEvent;
    @SerializedName("cms_id")
    @Expose
    public String contentId;
    @SerializedName("source_event")
    @Expose
    public String cmsId;
    @SerializedName("free_number")
    @Expose
    public int freeNumber;
    @SerializedName("multiplier")
    @Expose
    public int multiplier;
    @SerializedName("price")
    @Expose
    public int price;

    @SerializedName("purchasewindowcount")
    @Expose
    public int purchasewindowcount;

}
