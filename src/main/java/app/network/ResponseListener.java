package app.network;

/**
 * HttpTask.run calls exactly one of these per run, on the thread running the task.
 */
public interface ResponseListener {

    void onSuccess(HttpResponse response, HttpRequest request);

    void onError(NetworkError2 error, HttpRequest request);

}
