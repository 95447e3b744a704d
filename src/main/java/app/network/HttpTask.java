/*
 * Performs one blocking HTTP request with HttpURLConnection and turns every outcome into an
 * HttpResponse instead of throwing. execute builds the connection from an HttpRequest, sends
 * headers and an optional plain or gzip POST body, and reads the body only on status 200. run
 * calls execute with the constructor's request, then passes the result to the listener's onSuccess
 * or onError on the same thread.
 */
package app.network;

import android.text.TextUtils;

import app.inappbrowser.ZaprLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

public class HttpTask implements Runnable {

    private static final String TAG = HttpTask.class.getSimpleName();

    private HttpRequest request;

    private ResponseListener listener;

    /**
     * Read only in run after execute returns, so it picks which callback fires but never stops a
     * request in flight.
     */
    private boolean cancelled = false;

    public HttpTask(HttpRequest request, ResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Leaves request and listener null, so run only logs the 1009 error; this form suits calling
     * execute directly.
     */
    public HttpTask() {
    }

    /**
     * Joins lines from readLine, so line breaks are dropped: a body of "a\nb" comes back as "ab".
     * Uses the platform default charset.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(inputStream));
        String inputLine;
        String response = "";
        while ((inputLine = in.readLine()) != null) {
            response += inputLine;
        }
        return response;
    }

    /**
     * Catches every IOException, so failures arrive in the returned response; success is true only
     * for status 200.
     */
    public HttpResponse execute(HttpRequest request) {
        HttpResponse response = new HttpResponse();
        if (request != null && !TextUtils.isEmpty(request.buildUrl())) {
            HttpURLConnection conn = null;
            InputStream stream = null;
            try {
                String url = request.buildUrl();
                URL urlObj = new URL(url);
                conn = (HttpURLConnection) urlObj.openConnection();
                if (request.getHeaders() != null && request.getHeaders().size() > 0) {
                    for (String key : request.getHeaders().keySet()) {
                        // With encodeParams set, header values (not names) are URL-encoded, so "a
                        // b" is sent as "a+b".
                        if (request.encodeParams) {
                            conn.setRequestProperty(key, URLEncoder.encode(request.getHeaders().get(key), "UTF-8"));
                        } else {
                            conn.setRequestProperty(key, request.getHeaders().get(key));
                        }
                    }
                }
                // Only labels the body as gzip; compression happens in the POST branch below, and
                // the header is sent even for GET.
                if (request.isGzip()) {
                    conn.setRequestProperty("Content-Encoding", "gzip");
                }
                conn.setReadTimeout(request.readTimeout);
                conn.setConnectTimeout(request.connectTimeout);
                conn.setInstanceFollowRedirects(true);
                conn.setDoInput(true);
                // An unknown method name makes setRequestMethod throw ProtocolException, which
                // falls into the generic IOException branch.
                conn.setRequestMethod(!TextUtils.isEmpty(request.method) ? request.method.toUpperCase() : "GET");
                // A body is sent only for POST with a non-null body; otherwise connect is called
                // explicitly and any body is ignored.
                if (conn.getRequestMethod().equals("POST") && request.body != null) {
                    conn.setDoOutput(true);
                    if (!request.isGzip()) {
                        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                        out.write(request.body);
                        out.flush();
                        out.close();
                    } else {
                        ZaprLogger.info(TAG, "Uploading gzip compressed data");
                        GZIPOutputStream gzos = new GZIPOutputStream(conn.getOutputStream());
                        // The body is encoded as UTF-8 before compressing; close writes the gzip
                        // trailer the server needs.
                        gzos.write(request.body.getBytes("UTF-8"));
                        gzos.flush();
                        gzos.close();
                    }
                } else {
                    conn.connect();
                }
                response.statusCode = conn.getResponseCode();
                response.statusMessage = conn.getResponseMessage();
                // Any other status, including other 2xx codes, becomes error 1002 with body left
                // null, since the error stream is never read.
                if (response.statusCode == 200) {
                    stream = new BufferedInputStream(conn.getInputStream());
                    response.body = readStream(stream);
                    response.success = true;
                    response.contentType = conn.getContentType();
                } else {
                    response.error.errorCode = 1002;
                    response.error.errorMessage = "Network Error. HTTP Error Code: " + response.statusCode + " Message: " + response.statusMessage;
                }
            } catch (MalformedURLException e) {
                ZaprLogger.printException(e);
                response.error = new NetworkError(1009, "Invalid request url : " + request.buildUrl());
            } catch (SSLException e) {
                ZaprLogger.printException(e);
                response.error = new NetworkError(1015, "SSL Exception. url : " + request.buildUrl());
            } catch (SocketTimeoutException e) {
                ZaprLogger.printException(e);
                response.error = new NetworkError(1003, "Timeout Exception. url : " + request.buildUrl());
            } catch (IOException e) {
                ZaprLogger.printException(e);
                response.error = new NetworkError(1002, "Network error while making the request to URL: " + request.buildUrl());
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        ZaprLogger.printException(e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            // Reached for a null request or an empty built URL; no connection is opened.
            response.success = false;
            response.error.errorCode = 1009;
            response.error.errorMessage = "Invalid request / Invalid request URL";
        }
        return response;
    }

    @Override
    public void run() {
        HttpResponse response = execute(request);
        // Cancellation overrides the real result: even a successful response is dropped and
        // onError receives code 1010.
        if (cancelled) {
            if (listener != null) {
                NetworkError runInterruptedError = new NetworkError(1010, "Request cancelled!");
                listener.onError(runInterruptedError, request);
                ZaprLogger.info(TAG, runInterruptedError.describe());
            }
        } else if (!response.success) {
            if (listener != null) {
                listener.onError(response.error, request);
            }
            ZaprLogger.info(TAG, response.error.describe());
        } else {
            if (listener != null) {
                listener.onSuccess(response, request);
            }
            ZaprLogger.info(TAG, "Request successful");
            if (!TextUtils.isEmpty(response.body)) {
                ZaprLogger.verbose(TAG, "Response: " + response.body);
            }
        }

    }
}
