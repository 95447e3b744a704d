package com.tellalin.formats;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The local Tellalin ad server as the tests feed and read it. */
public final class Server {
    public static final String URL = "https://ads.tellalin.example";

    private Server() {
    }

    public static void start() throws Exception {
        StubServer.start();
    }

    public static String http(String method, String path, byte[] body) throws Exception {
        // Absolute URLs are used as they are; paths are joined to URL.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : URL + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        // For codes of 400 and above, getInputStream throws, so the error stream is read instead.
        // It can be null, so an empty body results.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    public static String put(String path, String body) throws Exception {
        return http("PUT", path, body.getBytes(StandardCharsets.UTF_8));
    }

    public static String get(String path) throws Exception {
        return http("GET", path, null);
    }

    /** Runs the main looper until the condition holds (background requests answer on it), 20 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only between polls, so a condition that blocks is not bounded by
        // it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the condition");
            // Idling runs answers posted to the main looper, and the sleep gives background
            // requests time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever was posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean pinged(String part) {
        return has("/v1/pings", part);
    }

    /** Whether what the server answers for the path names the part. */
    public static boolean has(String path, String part) {
        try {
            // JSON writers may escape "/" as "\/", so the escape is undone to let plain paths
            // match.
            return get(path).replace("\\/", "/").contains(part);
        } catch (Exception e) {
            // Any request failure reads as "not there", so polling with waitUntil keeps going
            // instead of throwing.
            return false;
        }
    }
}
