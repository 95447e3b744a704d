package in.co.cc.nsdk.network.observers;

/**
 * Callback for sending the install referrer; the status flag and the reply text arrive in one
 * call.
 */
public interface InstallReferrerObserver extends BaseObserver {
    void onInstallReferrerSend(boolean status, String response);
}
