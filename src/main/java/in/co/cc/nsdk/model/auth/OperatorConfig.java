/*
 * Holds the operator, code, keyword, short_code and country strings and a list of subkeywords that
 * Gson reads from JSON.
 */
package in.co.cc.nsdk.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OperatorConfig {
    @SerializedName("operator")
    @Expose
    public String operator;
    @SerializedName("code")
    @Expose
    public String code;
    @SerializedName("keyword")
    @Expose
    public String keyword;

    /**
     * Starts as an empty list rather than null, so an object whose JSON lacks this key still has a
     * list to iterate.
     */
    @SerializedName("subkeywords")
    @Expose
    public List<String> subkeywords = new ArrayList<String>();
    @SerializedName("short_code")
    @Expose
    public String shortCode;
    @SerializedName("country")
    @Expose
    public String country;
}
