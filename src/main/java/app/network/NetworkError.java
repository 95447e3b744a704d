/*
 * Carries a network failure as an error code and message in fields inherited from BaseRecord. The
 * no-argument form fills in code 1000 with a generic message, and describe formats both fields for
 * display.
 */
package app.network;

import app.model.BaseRecord;

public class NetworkError extends BaseRecord {

    public NetworkError() {
        errorCode = 1000;
        errorMessage = "Unknown error occurred!";

    }

    public NetworkError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public String describe() {
        return "Network Error : " + " Error Code: " + errorCode + " Message: " + errorMessage;
    }

}
