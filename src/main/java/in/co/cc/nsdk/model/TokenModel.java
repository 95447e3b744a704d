package in.co.cc.nsdk.model;

import com.google.gson.u.a;
import com.google.gson.u.c_2;

/**
 * Token data. expiry is a boxed Long, so it stays null when absent instead of becoming zero.
 */
public class TokenModel {

    @a
    @c_2("access_token")
    public String accessToken;
    @a
    @c_2("expiry")
    public Long expiry;
    @a
    @c_2("refresh_token")
    public String refreshToken;

}
