package in.co.cc.nsdk.subscription;

/**
 * The user data that goes with a subscription check: the Google account email the user picked.
 */
public class PurchaseData {
    public String userEmail;

    /**
     * userEmail is null when the user picked no account.
     */
    public PurchaseData(String userEmail) {
        this.userEmail = userEmail;
    }
}
