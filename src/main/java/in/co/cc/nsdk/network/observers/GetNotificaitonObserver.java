package in.co.cc.nsdk.network.observers;

/**
 * Callback for fetching notifications; the status flag and the reply text arrive in one call.
 */
public interface GetNotificaitonObserver extends BaseObserver {
    void onNotificationFetched(boolean status, String response);
}
