/*
 * Keeps the current user's profile as a UserModel that is cached in memory and stored as a JSON
 * string through PreferenceUtils. getsInstance loads the stored user, or makes a blank model when
 * none parses, so that the update methods have a model to change. Most update methods set one
 * field and then rewrite the whole stored JSON. Getters reload from preferences only while nothing
 * is cached. The social id updaters keep at most one of the Facebook, Google and Twitter ids set
 * in the model.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import in.co.cc.nsdk.model.UserModel;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UserManager {

    private static UserManager mInstance;
    /**
     * Cached user; getExistingUser can leave it null, and getValidUser replaces a null with a
     * blank model.
     */
    UserModel mUserModel;
    private Context mContext;

    public UserManager(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        mContext = context.getApplicationContext();
    }

    /**
     * Reads preferences only while nothing is cached; an unparsable stored string is printed and
     * gives null, so the next call tries again.
     */
    private UserModel getExistingUser() {
        if (mUserModel == null) {
            String userString = PreferenceUtils.getUser(mContext);
            if (userString != null) {
                try {
                    mUserModel = new UserModel(new JSONObject(userString));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return mUserModel;
    }

    /**
     * Never returns null. The fallback is a new empty UserModel, which is cached but not written
     * to preferences until an update method saves it.
     */
    private UserModel getValidUser() {
        mUserModel = getExistingUser();
        if (mUserModel == null)
            mUserModel = new UserModel();
        return mUserModel;
    }

    /**
     * Each call replaces the context with the one passed in and makes sure a user model is cached.
     * The update methods rely on this, because they dereference mUserModel without a null check.
     */
    public static synchronized UserManager getsInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserManager(context);
        }
        mInstance.setContext(context);
        mInstance.getValidUser();
        return mInstance;
    }

    /**
     * Drops all additional attributes and saves the user without them.
     */
    public void clearAdditionalParam() {
        mUserModel.additionalAttributes = null;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public String getAddress() {
        // Like every getter below, this returns a field of the cached or stored model, and null
        // only when neither exists.
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.address : null;
    }

    public String getAge() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.age : null;
    }

    public String getCity() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.city : null;
    }

    public String getCreatedOnTime() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.createdOn : null;
    }

    public String getEmail() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.email : null;
    }

    public String getFirstName() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.firstName : null;
    }

    public String getGameInterests() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.gameInterests : null;
    }

    public String getGender() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.gender : null;
    }

    public String getLastName() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.lastName : null;
    }

    public String getNordedexId() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.nordedexId : null;
    }

    public String getPhone() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.phone : null;
    }

    public String getProfilePic() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.profilePic : null;
    }

    public String getUpdatedOnTime() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.updatedOn : null;
    }

    /**
     * Clears WebView cookies with the synchronous call below API 21 and with the callback form,
     * given no callback, from Lollipop on, then removes the stored Facebook data.
     */
    public void logoutFromFB() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }
        PreferenceUtils.clearFBData(mContext);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * A null or empty map returns without touching the model or storage; otherwise the attributes
     * are set on the model and the user is saved.
     */
    public void updateAdditionalParams(HashMap<String, String> additionalParams) {
        if (additionalParams == null || additionalParams.isEmpty()) {
            return;
        }
        mUserModel.setAdditionalAttributesFromHashMap(additionalParams);
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    /**
     * Each single-field updater like this one sets its field and then rewrites the whole stored
     * user JSON.
     */
    public void updateAddress(String address) {
        mUserModel.address = address;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateAge(String age) {
        mUserModel.age = age;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateCity(String city) {
        mUserModel.city = city;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateEmail(String email) {
        mUserModel.email = email;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    /**
     * Sets the Facebook id and clears the Google and Twitter ids in the cached model; this method
     * itself writes nothing to preferences.
     */
    public void updateFBId(String fbId) {
        mUserModel.fbId = fbId;
        mUserModel.googleId = null;
        mUserModel.twitterId = null;
    }

    public void updateFirstName(String firstName) {
        mUserModel.firstName = firstName;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateGameInterests(String gameInterests) {
        mUserModel.gameInterests = gameInterests;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateGender(String gender) {
        mUserModel.gender = gender;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    /**
     * Like updateFBId, but keeps only the Google id.
     */
    public void updateGoogleId(String googleId) {
        mUserModel.fbId = null;
        mUserModel.googleId = googleId;
        mUserModel.twitterId = null;
    }

    public void updateLastName(String lastName) {
        mUserModel.lastName = lastName;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updatePhone(String phone) {
        mUserModel.phone = phone;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateProfilePic(String profilePic) {
        mUserModel.profilePic = profilePic;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    /**
     * Like updateFBId, but keeps only the Twitter id.
     */
    public void updateTwitterId(String twitterId) {
        mUserModel.fbId = null;
        mUserModel.googleId = null;
        mUserModel.twitterId = twitterId;
    }

    /**
     * Replaces the cached model with the given one and saves it; a null argument is ignored, and
     * the current user stays as it was.
     */
    public void updateUser(UserModel userModel) {
        if (userModel == null) {
            return;
        }
        mUserModel = userModel;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

}
