/*
 * Pairs a type label with a value, both strings, mapped to JSON by Gson annotations.
 */
package in.co.cc.nsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialId {

    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("value")
    public String value;

}
