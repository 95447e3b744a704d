/*
 * Handles the install referrer broadcast. It URL-decodes the referrer, saves it in AgentConfig and
 * DataStore, tells TransactionService it has arrived, and stores the fields parsed by Referrer in
 * PrefStore.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private PrefStore referrerStore;


    protected void handleReferrer(Context context, Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                referrer = URLDecoder.decode(referrer, "UTF-8");
                Logger.log("INSTALL_REFERRER=" + referrer);
                AgentConfig.getInstance().installReferrer = referrer;
                DataStore.getInstance().save(AgentConfig.getInstance());
                // Setting the flag first lets the registration request below pass one of its
                // conditions, rather than waiting for TransactionService's timeout.
                TransactionService.getInstance(context, 10).markReferrerReceived();

                Referrer referrer_ = new Referrer(referrer);
                String packageName = referrer_.packageName;
                String className = referrer_.className;
                String dataUrl = referrer_.dataUrl;
                String dlp = referrer_.dlp;

                referrerStore = new PrefStore(context);
                referrerStore.setPackageName(packageName);
                referrerStore.setClassName(className);
                referrerStore.setDataUrl(dataUrl);
                referrerStore.setDlp(dlp);

            }

        } catch (Exception e) {
            Logger.logException("failed to process INSTALL_REFERRER", e);
        }
        // This sits outside the try block, so registration is requested even when there is no
        // referrer or parsing failed.
        TransactionService.getInstance(context, 10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleReferrer(context, intent);
    }
}
