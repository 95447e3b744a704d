package in.co.cc.nsdk.network.observers;

/**
 * Callback for the init API; the status flag and the reply text arrive in one call.
 */
public interface InitApiObserver extends BaseObserver {
    void onApiInit(boolean status, String response);
}
