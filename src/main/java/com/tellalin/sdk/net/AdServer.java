package com.tellalin.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The Tellalin ad server and the plain HTTP exchange the SDK's requests share. */
public final class AdServer {
    public static final String BASE_URL = "https://ads.tellalin.example";
    private static final int TIMEOUT_MS = 15000;
    /**
     * Bound to the main looper, so onMain runs each runnable on the UI thread in post order.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    private AdServer() {
    }

    /** One HTTP answer: status code and body bytes. */
    public static final class Response {
        public final int code;
        public final byte[] body;

        Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        /**
         * Only 2xx counts as ok; redirects left as 3xx do not.
         */
        public boolean isOk() {
            return code >= 200 && code < 300;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** GET when body is null, else POST of the JSON body. Runs on the caller's thread. */
    public static Response exchange(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // 4xx and 5xx bodies come from the error stream, which may be null; the body is then
            // an empty array, never null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) > 0) bytes.write(buffer, 0, n);
                }
            }
            Logger.d("HTTP " + code + " " + url);
            return new Response(code, bytes.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    static void onMain(Runnable runnable) {
        main.post(runnable);
    }

    /** What a GET in the background makes of its answer, and how it hands that on, on the main thread. */
    abstract static class Fetch {
        /** The value the response holds, or null when it holds none; runs in the background. */
        abstract Object read(Response response) throws Exception;

        /** Why there is no value: the response held none, or (response null) t was thrown. */
        abstract String failure(Response response, Throwable t);

        /** Called with the value, or with null and the failure. */
        abstract void answer(Object value, String failure);
    }

    /**
     * Calls fetch.answer exactly once, on the main thread. A non-2xx answer skips read. A null
     * from read passes the response to failure. Anything thrown, even by read, passes a null
     * response and the throwable.
     */
    static void get(String url, Fetch fetch) {
        DisplayUtils.runInBackground(() -> {
            Object read = null;
            String failure;
            try {
                // The URL is trimmed; a null URL throws here and ends as a failure.
                Response response = exchange(url.trim(), null);
                read = response.isOk() ? fetch.read(response) : null;
                failure = read == null ? fetch.failure(response, null) : null;
            } catch (Throwable t) {
                failure = fetch.failure(null, t);
            }
            Object value = read;
            String message = failure;
            onMain(() -> fetch.answer(value, message));
        });
    }
}
