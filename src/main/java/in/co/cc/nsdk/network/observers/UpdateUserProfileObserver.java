package in.co.cc.nsdk.network.observers;

public interface UpdateUserProfileObserver extends BaseObserver {
    /**
     * Callback for updating the user profile; the status flag and the reply text arrive in one
     * call.
     */
    void onUserUpdated(boolean status, String response);
}
