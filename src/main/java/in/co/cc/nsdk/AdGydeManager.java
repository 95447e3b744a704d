/*
 * Wraps AgentApi setup behind a lazily created singleton. init starts the agent with a key and
 * channel, triggers a log upload and sets the enabled flag, while installTracking hands an install
 * broadcast to a fresh InstallReferrerReceiver.
 */
package in.co.cc.nsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.analytics.AgentApi;
import app.analytics.InstallReferrerReceiver;

import in.co.cc.nsdk.utils.NLog;

public class AdGydeManager {

    private static AdGydeManager instance;

    public static AdGydeManager getInstance() {
        if (instance == null)
            instance = new AdGydeManager();
        return instance;
    }

    public void init(Application mApplication, String adgyde_appKey, String adgyde_channel, String adgyde_debug) {

        AgentApi.init(mApplication, adgyde_appKey, adgyde_channel);

        NLog.e("Pepper :: adgyde_appKey " + adgyde_appKey);

        AgentApi.sendUploadLog();

        // Only the exact lowercase string "true" enables the agent, so "True" or "1" disables it.
        AgentApi.setEnabled(adgyde_debug.equals("true") ? true : false);
    }

    public void installTracking(Context mContext, Intent intent) {
        InstallReferrerReceiver mInstallreferReceiver = new InstallReferrerReceiver();
        mInstallreferReceiver.onReceive(mContext, intent);
    }
}
