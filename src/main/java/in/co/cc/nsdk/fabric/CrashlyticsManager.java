package in.co.cc.nsdk.fabric;

import android.app.Activity;

import com.crashlytics.android.a;
import com.google.firebase.crash.FirebaseCrash;

import e.a.a.a.c_2;

/**
 * Created lazily on the first getInstance() call and reused afterwards.
 */
public class CrashlyticsManager {
    static CrashlyticsManager crashlyticsManager = null;

    public static CrashlyticsManager getInstance() {
        if (crashlyticsManager == null) {
            crashlyticsManager = new CrashlyticsManager();
        }
        return crashlyticsManager;
    }

    public void initCrashlytics(Activity activity) {

        try {
            // Setup failures are printed and swallowed so the caller's startup keeps going.
            c_2.z(activity, new a());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reports to both crash backends. Any exception while reporting is swallowed, so this never
     * throws to the caller.
     */
    public void logException(Throwable throwable) {

        try {

            if (c_2.v()) {
                FirebaseCrash.a(throwable);
                a.I();
                a.J(throwable);
            } else {
                FirebaseCrash.a(throwable);
                a.I();
                a.J(throwable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
