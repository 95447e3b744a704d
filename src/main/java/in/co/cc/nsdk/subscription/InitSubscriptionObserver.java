package in.co.cc.nsdk.subscription;

/**
 * Told whether the user holds the subscription.
 */
public interface InitSubscriptionObserver {
    /**
     * onSuccess means the user holds the subscription; onFailure means they do not.
     */
    void onSuccess();

    void onFailure();
}
