package in.co.cc.nsdk.subscription.util;

/**
 * Outcome of a billing operation: a response code (0 is success; the Play billing codes are
 * positive, IabHelper's own are negative) and a message.
 */
public class IabResult {
    /**
     * Only the OK code counts as success; every other code, positive or negative, is a failure.
     */
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message is replaced by the code's description; any other message keeps
        // its text and gets the description appended in parentheses.
        mMessage = message == null || message.trim().isEmpty()
                ? IabHelper.getResponseDesc(response)
                : message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
