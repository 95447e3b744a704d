package in.co.cc.nsdk.acquisition;

/**
 * Told by ManageInstallReceiver when the install referrer broadcast has been received.
 */
public interface InstallTrackListener {
    /**
     * Called once the install referrer broadcast has arrived.
     */
    void onInstallReceive();
}
