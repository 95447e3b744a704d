/*
 * Keeps one lazily created instance that starts Crashlytics through Fabric for an activity and
 * sends caught throwables to both Firebase crash reporting and Crashlytics. Both methods print and
 * swallow any Exception, so a reporting failure never reaches the caller, and logException makes
 * the same calls whether or not Fabric has been initialized.
 */
package in.co.cc.nsdk.fabric;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsManager {
    static CrashlyticsManager crashlyticsManager = null;

    public static CrashlyticsManager getInstance() {
        // Built on the first call and returned unchanged on every later call.
        if (crashlyticsManager == null) {
            crashlyticsManager = new CrashlyticsManager();
        }
        return crashlyticsManager;
    }

    public void initCrashlytics(Activity activity) {

        try {
            Fabric.with(activity, new Crashlytics());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void logException(Throwable throwable) {

        try {

            if (Fabric.isInitialized()) {
                FirebaseCrash.report(throwable);
                Crashlytics.getInstance();
                Crashlytics.logException(throwable);
            } else {
                FirebaseCrash.report(throwable);
                Crashlytics.getInstance();
                Crashlytics.logException(throwable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
