package in.co.cc.nsdk.network.observers;

public interface UserProfileObserver extends BaseObserver {
    /**
     * Callback for fetching the user profile; the status flag and the reply text arrive in one
     * call.
     */
    void onUserFetched(boolean status, String response);
}
