/*
 * Plain result holder filled in by HttpTask.execute; error starts non-null so its fields can be
 * set directly.
 */
package app.network;

public class HttpResponse {

    public boolean success = false;

    public String body;

    public int statusCode;

    public String statusMessage;

    public NetworkError error = new NetworkError();

    public String contentType;

}
