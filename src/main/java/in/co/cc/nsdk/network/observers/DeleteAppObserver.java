package in.co.cc.nsdk.network.observers;

/**
 * Callback for deleting the app; the status flag and the reply text arrive in one call.
 */
public interface DeleteAppObserver extends BaseObserver {
    void onAppDeleted(boolean status, String response);
}
