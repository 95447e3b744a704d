package app.network;

import app.model.BaseRecord;

public class NetworkError2 extends BaseRecord {

    /**
     * The default 1000 marks an error that has not been classified.
     */
    public NetworkError2() {
        kind = 1000;
        label = "Unknown error occurred!";

    }

    public NetworkError2(int code, String message) {
        this.kind = code;
        this.label = message;
    }

    public String describe() {
        return "Network Error : " + " Error Code: " + kind + " Message: " + label;
    }

}
