/*
 * Holds an access token, a refresh token and an expiry stored as a nullable Long, all mapped by
 * Gson.
 */
package in.co.cc.nsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenModel {

    @Expose
    @SerializedName("access_token")
    public String accessToken;
    @Expose
    @SerializedName("expiry")
    public Long expiry;
    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;

}
