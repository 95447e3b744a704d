/*
 * Describes an outgoing HTTP request as mutable fields: the URL, the method (GET by default),
 * headers, query parameters, 30000 timeouts, a body and flags. Callers fill it through the public
 * fields and the add methods. buildUrl then appends the query parameters to the URL, and toString
 * uses buildUrl to give a one-line summary.
 */
package app.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpRequest {

    public String url;

    public String method = "GET";

    /**
     * Keyed by name, so adding a parameter twice keeps only the last value. HashMap iteration
     * order is not fixed, so the order of parameters in the built URL is not fixed either.
     */
    private HashMap<String, String> queryParams = new HashMap<>();

    private HashMap<String, String> headers = new HashMap<>();

    public int readTimeout = 30000;

    public int connectTimeout = 30000;

    public String body;

    public boolean gzip = false;

    public boolean encodeParams = false;

    public String tag;

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }


    /**
     * Needs url to be non-null, because the StringBuilder constructor throws on null. Only values
     * are URL-encoded as UTF-8; keys are appended raw. Every pair is prefixed with &, and ? is
     * added only when the URL has none. For example, url "a.com" with {q: "x y"} gives
     * "a.com?&q=x+y".
     */
    public String buildUrl() {
        StringBuilder builtUrl = new StringBuilder(url);
        if (queryParams != null && queryParams.size() > 0) {
            if (!url.contains("?")) {
                builtUrl.append("?");
            }
            for (String key : queryParams.keySet()) {
                String value = queryParams.get(key);
                // A null or empty value drops the whole pair, key included.
                if (!TextUtils.isEmpty(value)) {
                    builtUrl.append("&");
                    builtUrl.append(key);
                    builtUrl.append("=");
                    try {
                        builtUrl.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return builtUrl.toString();
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public boolean isGzip() {
        return gzip;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }


    @Override
    public String toString() {
        // buildUrl is called only when url is set, because it cannot run on a null url.
        StringBuffer sb = new StringBuffer();
        sb.append("URL: " + (url != null ? buildUrl() : "")).append(" Method: " + method).append(" Headers: " + headers.toString()).append(" ReadTimeout: " + readTimeout).append(" ConnTimeout: " + connectTimeout).append(" EncodeHeaders: " + encodeParams).append(" UsingGzip: " + isGzip());
        return sb.toString();
    }
}
