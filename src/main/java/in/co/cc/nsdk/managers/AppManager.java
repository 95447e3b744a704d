/*
 * Keeps the app record as one in-memory model that mirrors a JSON string stored in preferences.
 * The model is loaded from preferences the first time it is needed and is then kept in memory.
 * Each update method changes the in-memory model and writes the whole model back as JSON.
 * getsInstance calls getValidApp on every call, so the update methods, which use the field
 * directly, find a non-null model.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AppManager {

    private static AppManager mInstance;
    /**
     * Left unset until the constructor restores it from the stored preferences through
     * getValidApp, which falls back to an empty model when nothing is stored.
     */
    AppModel mAppModel;
    private Context mContext;

    public AppManager(Context context) {
        if (context == null) {
            // Unlike the other managers, a null context throws at once rather than leaving a
            // half-built instance.
            throw new NullPointerException("Context is null");
        }
        mContext = context.getApplicationContext();
        getValidApp();
    }

    /**
     * May return null when nothing is stored or the stored text fails to parse. Preferences are
     * read only while the field is null, so after the first load, later changes to the stored text
     * are not picked up.
     */
    private AppModel getApp() {
        try {
            if (mAppModel == null) {
                String app = PreferenceUtils.getApp(mContext);
                if (app != null) {
                    mAppModel = new AppModel(new JSONObject(app));
                }
            }
        } catch (Throwable throwable) {
            NLog.e("Unable to restore AppDetails");
        }
        return mAppModel;
    }

    public static synchronized AppManager getsInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppManager(context);
        }
        // Runs on every call, so the model is non-null before callers reach the methods that
        // dereference it directly.
        mInstance.getValidApp();
        return mInstance;
    }

    public void clearAdditionalParam() {
        mAppModel.additionalAttributes = null;
        // Writes the whole model back, so the cleared attributes are also removed from storage.
        PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
    }

    public String getAppName() {
        mAppModel = getApp();
        return (mAppModel != null) ? mAppModel.name : null;
    }

    public String getAppVersion() {
        mAppModel = getApp();
        return (mAppModel != null) ? mAppModel.version : null;
    }

    public String getCreatedOnTime() {
        mAppModel = getApp();
        return (mAppModel != null) ? mAppModel.createdOn : null;
    }

    public String getUpdatedOnTime() {
        mAppModel = getApp();
        return (mAppModel != null) ? mAppModel.updatedOn : null;
    }

    /**
     * Uses the same lazy load as getApp but falls back to an empty AppModel, so it never returns
     * null; that empty model is kept, and later updates will store it.
     */
    public AppModel getValidApp() {
        try {
            if (mAppModel == null) {
                String app = PreferenceUtils.getApp(mContext);
                if (app != null) {
                    mAppModel = new AppModel(new JSONObject(app));
                }
            }
        } catch (Throwable throwable) {
            NLog.e("Unable to restore AppDetails");
        }
        if (mAppModel == null) {
            mAppModel = new AppModel();
        }
        return mAppModel;
    }

    /**
     * Update additional parameter
     * @param additionalParams format: key = value
     */
    public void updateAdditionalParams(HashMap<String, String> additionalParams) {
        // An empty map returns early and leaves the stored attributes unchanged, while a null map
        // is passed on to the model setter.
        if (additionalParams != null && additionalParams.isEmpty()) return;
        mAppModel.setAdditionalAttributesFromHashMap(additionalParams);
        PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
    }

    public void updateApp(AppModel appModel) {
        // A null model is ignored, so both the current model and the stored copy stay as they
        // were.
        if (appModel == null) return;
        mAppModel = appModel;
        PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
    }

    public void updateAppName(String appName) {
        mAppModel.name = appName;
        PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
    }

    public void updateVersion(String version) {
        mAppModel.version = version;
        PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
    }

}
