/*
 * Holds one key and value pair, both plain strings, bound to JSON names through Gson annotations.
 */
package in.co.cc.nsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalAttribute {

    @Expose
    @SerializedName("key")
    public String key;
    @Expose
    @SerializedName("value")
    public String value;

}
