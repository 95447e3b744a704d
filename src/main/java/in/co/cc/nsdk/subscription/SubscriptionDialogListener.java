package in.co.cc.nsdk.subscription;

/**
 * Told how the subscription dialog ended: a registered purchase, or an error or cancel.
 */
public interface SubscriptionDialogListener {
    /**
     * msg is the server's answer, "Failure" or "Cancelled".
     */
    void onError(String msg);

    void onSuccess(String msg);
}
