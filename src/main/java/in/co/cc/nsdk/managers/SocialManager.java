/*
 * Keeps the signed-in user's social login state: a JSON record of one provider id (Facebook,
 * Google or Twitter) and a social access and refresh token pair, each cached in fields and
 * mirrored to PreferenceUtils storage. Getters use the cached value first and fall back to stored
 * preferences, so values survive a restart. The id updaters also pass the new id to UserManager,
 * which clears the other two provider ids there. onActivityResult feeds a Facebook token from a
 * finished activity into the same token setters.
 */
package in.co.cc.nsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {

    /**
     * Google expiry; only setGoogleExpiry writes it, and it is held in memory only, with no
     * preferences call.
     */
    public int mExpiry;
    private String mFacebookClientId = null;
    private String mFacebookScope = null;
    private String mGoogleClientId = null;
    private String mGoogleScope = null;
    private String mGoogleClientSecret = null;
    private String mRedirectUri = null;
    private String mSocialAccessToken = null;
    private String mSocialRefreshToken = null;
    /**
     * Application context, taken in the constructor so the shared instance does not hold on to an
     * Activity.
     */
    private Context mContext;
    /**
     * Parsed form of the stored social id JSON; null until a getter loads it or an update*Id
     * method replaces it.
     */
    private JSONObject mSocialId;

    public SocialManager(Context context) {
        mContext = context.getApplicationContext();
    }

    private static SocialManager sInstance;

    /**
     * Lazily creates one shared instance; once it exists, the context passed to later calls is
     * ignored.
     */
    public static SocialManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SocialManager(context);
        }
        return sInstance;
    }

    public String getFbClientId() {
        return mFacebookClientId;
    }

    public String getFbId() {
        try {
            // Parses the stored JSON only while nothing is cached; a parse failure is printed and
            // leaves mSocialId null, so the next call tries again.
            if (mSocialId == null && !TextUtils.isEmpty(PreferenceUtils.getSocialUserID(mContext))) {
                mSocialId = new JSONObject(PreferenceUtils.getSocialUserID(mContext));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // optString gives an empty string, not null, when a record exists for another provider:
        // after updateGoogleId("g1") the record is {"googleId":"g1"}, so this returns "" while
        // getGoogleId returns "g1".
        return mSocialId == null ? null : mSocialId.optString("fbId");
    }

    public String getGoogleClientId() {
        return mGoogleClientId;
    }

    public String getGoogleClientSecret() {
        return mGoogleClientSecret;
    }

    public int getGoogleExpiry() {
        return mExpiry;
    }

    public String getGoogleId() {
        try {
            // Same lazy load as getFbId; the result is null only when no valid record is stored.
            if (mSocialId == null && !TextUtils.isEmpty(PreferenceUtils.getSocialUserID(mContext))) {
                mSocialId = new JSONObject(PreferenceUtils.getSocialUserID(mContext));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mSocialId == null ? null : mSocialId.optString("googleId");
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public String getTwitterId() {
        try {
            if (mSocialId == null && !TextUtils.isEmpty(PreferenceUtils.getSocialUserID(mContext))) {
                mSocialId = new JSONObject(PreferenceUtils.getSocialUserID(mContext));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mSocialId == null ? null : mSocialId.optString("twitterId");
    }

    /**
     * Prefers the in-memory token and falls back to preferences, so a token saved by an earlier
     * process is still returned.
     */
    public String getmSocialAccessToken() {
        if (mSocialAccessToken != null)
            return mSocialAccessToken;
        return PreferenceUtils.getSocialAccessToken(mContext);
    }

    public String getmSocialRefreshToken() {
        if (mSocialRefreshToken != null)
            return mSocialRefreshToken;
        return PreferenceUtils.getSocialRefreshToken(mContext);
    }

    /**
     * Only a successful result with an intent under the Facebook request code changes state; any
     * other code, a cancelled result or a null intent leaves the tokens untouched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // request code used when asking for a Facebook access token
            case 2015:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        break;
                    }
                    String facebookAccessToken = data.getStringExtra("fb_access_token");
                    // The token is stored before the emptiness check, and getStringExtra gives
                    // null when the extra is absent, so that null is what gets saved.
                    setFacebookAccessToken(facebookAccessToken);
                    if (TextUtils.isEmpty(facebookAccessToken)) {
                        break;
                    }

                }
                break;

        }
    }

    /**
     * Sets the new access token and clears the refresh token, so a refresh token from an earlier
     * login is never paired with this access token.
     */
    public void setFacebookAccessToken(String facebookAccessToken) {
        setmSocialAccessToken(facebookAccessToken);
        setmSocialRefreshToken(null);
    }

    public void setGoogleExpiry(int mExpiry) {
        this.mExpiry = mExpiry;
    }

    /**
     * Writes both the field and preferences; after a null, the field is empty and
     * getmSocialAccessToken reads from preferences instead.
     */
    public void setmSocialAccessToken(String mSocialAccessToken) {
        this.mSocialAccessToken = mSocialAccessToken;
        PreferenceUtils.saveSocialAccessToken(mContext, mSocialAccessToken);
    }

    public void setmSocialRefreshToken(String mSocialRefreshToken) {
        this.mSocialRefreshToken = mSocialRefreshToken;
        PreferenceUtils.saveSocialRefreshToken(mContext, mSocialRefreshToken);
    }

    /**
     * Tells UserManager first, then replaces the whole record with one that holds only fbId, so
     * any stored Google or Twitter id is dropped; a JSON failure is printed and the log line still
     * runs.
     */
    public void updateFBId(String fbId) {
        UserManager.getsInstance(mContext).updateFBId(fbId);
        try {
            mSocialId = new JSONObject();
            mSocialId.put("fbId", fbId);
            PreferenceUtils.saveSocialUserID(mContext, mSocialId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NLog.i("SocialManager1 FBID : " + fbId);
    }

    /**
     * Same steps as updateFBId, keyed on googleId.
     */
    public void updateGoogleId(String googleId) {
        UserManager.getsInstance(mContext).updateGoogleId(googleId);
        try {
            mSocialId = new JSONObject();
            mSocialId.put("googleId", googleId);
            PreferenceUtils.saveSocialUserID(mContext, mSocialId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NLog.i("SocialManager1 Google : " + googleId);
    }


    /**
     * Same steps as updateFBId, keyed on twitterId.
     */
    public void updateTwitterId(String twitterId) {
        UserManager.getsInstance(mContext).updateTwitterId(twitterId);
        try {
            mSocialId = new JSONObject();
            mSocialId.put("twitterId", twitterId);
            PreferenceUtils.saveSocialUserID(mContext, mSocialId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NLog.i("SocialManager1 Twitter Id : " + twitterId);
    }
}
