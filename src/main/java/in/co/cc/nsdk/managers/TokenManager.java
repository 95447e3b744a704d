/*
 * Holds the account access and refresh tokens in a shared instance backed by PreferenceUtils.
 * getsInstance reloads both fields from preferences on every call, so they match storage each time
 * the instance is fetched, and updateTokens and clearTokens change the fields and storage
 * together.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Set;

public class TokenManager {

    private static TokenManager mInstance;

    private Context context;
    private String accessToken = null;
    private String refreshToken = null;

    public TokenManager(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        // Stores the application context so the singleton does not hold on to an Activity; a null
        // context fails before this line.
        this.context = context.getApplicationContext();
    }


    public static synchronized TokenManager getsInstance(Context context){
        if (mInstance == null) {
            mInstance = new TokenManager(context);
        }
        mInstance.accessToken = PreferenceUtils.getAccessToken(context);
        mInstance.refreshToken = PreferenceUtils.getRefreshToken(context);
        return mInstance;
    }

    public void clearTokens() {
        this.refreshToken = null;
        this.accessToken = null;
        PreferenceUtils.clearTokens(context);
    }

    /**
     * Reads and saves only the access_token and refresh_token keys and ignores all others; a token
     * whose key is absent keeps its old value. The map must not be null, because keySet is called
     * on it directly.
     */
    public void updateTokens(HashMap<String, String> tokenParams) {
        Set<String> tokenKeySet = tokenParams.keySet();
        for (String tokenKey: tokenKeySet) {
            if (tokenKey.equals("access_token")) {
                this.accessToken = tokenParams.get(tokenKey);
                PreferenceUtils.saveAccessToken(context, this.accessToken);
            } else if (tokenKey.equals("refresh_token")) {
                this.refreshToken = tokenParams.get(tokenKey);
                PreferenceUtils.saveRefreshToken(context, this.refreshToken);
            }
        }
    }

}
