package app.network;

public class HttpResponse {

    public boolean success = false;

    public String body;

    public int statusCode;

    public String statusMessage;

    /**
     * Never null: it starts as the default 1000 error and is replaced or filled in on failure.
     */
    public NetworkError2 error = new NetworkError2();

    public String contentType;

}
