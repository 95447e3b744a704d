package in.co.cc.nsdk.network.observers;

public interface UpdateAppObserver extends BaseObserver {
    /**
     * Callback for updating the app; the status flag and the reply text arrive in one call.
     */
    void onAppUpdated(boolean status, String response);
}
