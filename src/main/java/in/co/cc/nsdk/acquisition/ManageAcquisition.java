/*
 * Keeps one lazily created instance whose init registers a callback with the SDK's install tracker
 * and turns each install notification into a call to the caller's AcquisitionListener; with a null
 * listener the tracker is still registered but the notifications are dropped.
 */
package in.co.cc.nsdk.acquisition;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.NLog;

public class ManageAcquisition {
    private static ManageAcquisition sInstance;

    private void MyLog(String message) {
        NLog.e("MediationManager ::" + message);
    }

    public static ManageAcquisition getInstance() {
        if (sInstance == null) {
            sInstance = new ManageAcquisition();
        }
        return sInstance;
    }

    public void init(AcquisitionListener listener) {
        NAZARASDK.Acquisition.NordedexInstallTacking.init(new InstallTrackListener() {
            @Override
            public void onInstallReceive() {
                if (listener != null)
                    listener.installTracking();
            }
        });
    }
}
