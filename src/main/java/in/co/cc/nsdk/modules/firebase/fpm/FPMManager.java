/*
 * Keeps an on/off flag on a lazily created shared instance; enable sets and logs it, while
 * enableFPM and init only log a message when the flag is off.
 */
package in.co.cc.nsdk.modules.firebase.fpm;

import android.content.Context;

import in.co.cc.nsdk.utils.NLog;

public class FPMManager {

    private static final String TAG = "FPMManager";
    private static FPMManager sFPMInstance;
    private boolean enable = false;
    private boolean debug = false;

    public static FPMManager getInstance() {
        if (sFPMInstance==null) {
            sFPMInstance = new FPMManager();
        }
        return sFPMInstance;
    }

    public void enable(boolean value) {
        enable=value;

        NLog.e("FPMManager enable "+value);
    }
    public void enableFPM(boolean debugMode) {
        if (!isEnabled()) {
            NLog.e("FPMManagerFPM is disabled");
        }
    }

    public void init(Context context) {
        if (!isEnabled()) {
            NLog.e("FPMManager FPM not initialised");
        }
    }

    public boolean isEnabled() {
        // Reads the flag of the static instance, not of this object, so getInstance must have been
        // called first.
        return sFPMInstance.enable;
    }
}
