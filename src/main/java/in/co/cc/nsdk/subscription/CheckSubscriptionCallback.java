package in.co.cc.nsdk.subscription;

/**
 * Told the server's answer to a subscription check ("Success", "Subscription not Found" or
 * "Failure") and the user data the check was made with.
 */
public interface CheckSubscriptionCallback {
    /**
     * data.userEmail is null when no account was picked, or when no account picker exists.
     */
    void onResponse(String response, PurchaseData data);
}
