/*
 * Keeps one lazily created shared instance holding a fetch interval, which defaults to 20 and is
 * replaced by initRemoteConfig; fetchConfig only logs, and both string getters return an empty
 * string.
 */
package in.co.cc.nsdk.modules.firebase.ab_remote;

import in.co.cc.nsdk.utils.NLog;

public class FirebaseRemoteConfigManager {

    private static final String TAG =FirebaseRemoteConfigManager.class.getSimpleName();

    private Long fetchIntervalMS = 20L;
    public static FirebaseRemoteConfigManager sInstance;

    public static FirebaseRemoteConfigManager getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseRemoteConfigManager();
        return sInstance;
    }

    public void initRemoteConfig(final Long interval) {
        try {
            // Stored as given, with no range or null check.
            this.fetchIntervalMS = interval;
            NLog.e("**********************FirebaseRemoteConfigManager init Called*********************");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void fetchConfig(final String keyName, final FirebaseABTestingObserver listener) {
        NLog.e("**********************FirebaseRemoteConfigManager fetchConfig Called*********************");
    }

    private String getFetchedValue(String key) throws NullPointerException {
        return "";
    }

    public String getFirebaseInstanceIdService() {
        return "";
    }
}
