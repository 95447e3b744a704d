package app.network;

import app.model.BaseRecord;

public class NetworkError extends BaseRecord {

    public NetworkError() {
        kind = 1000;
        label = "Unknown error occurred!";

    }

    public NetworkError(int code, String message) {
        this.kind = code;
        this.label = message;
    }

    public String describe() {
        return "Network Error : " + " Error Code: " + kind + " Message: " + label;
    }

}
