package in.co.cc.nsdk.network.observers;

/**
 * Callback for the app-attribute fetch; the status flag and the reply text arrive in one call.
 */
public interface AppAttributeObserver extends BaseObserver {
    void onAppAttributeFetched(boolean status, String response);
}
