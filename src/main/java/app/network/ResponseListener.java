/*
 * Callbacks that HttpTask.run invokes once per request, on its own thread.
 */
package app.network;

public interface ResponseListener {

    void onSuccess(HttpResponse response, HttpRequest request);

    void onError(NetworkError error, HttpRequest request);

}
