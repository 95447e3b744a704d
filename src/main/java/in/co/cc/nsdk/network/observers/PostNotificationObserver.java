package in.co.cc.nsdk.network.observers;

public interface PostNotificationObserver extends BaseObserver {
    /**
     * Callback for pushing a notification; the status flag and the reply text arrive in one call.
     */
    void onNotificationPushed(boolean status, String response);
}
