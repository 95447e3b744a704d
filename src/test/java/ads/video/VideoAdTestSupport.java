package ads.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Shared by the video-ad SDK tests: talking to the stand-in server, waiting, fresh singletons. */
public final class VideoAdTestSupport {

    /**
     * Static helpers only.
     */
    private VideoAdTestSupport() {
    }

    /** Sends a request to the stand-in server and returns the response body ("" for none). */
    public static String http(String method, String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        // For 400 and above, getInputStream throws, so the error stream is read instead. Either
        // stream can be null, and then the result is "".
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
            in.close();
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Callers write (byte[]) null because a bare null would match both overloads. A null String
     * body sends no body.
     */
    public static String http(String method, String url, String body) throws Exception {
        return http(method, url, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20 s in nanoseconds. nanoTime is used because it does not jump when the wall clock
        // changes.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the condition");
            }
            // Idling delivers main-looper callbacks. The sleep gives background threads time to
            // post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Whether the owner (a loader, the settings manager) has a request out: its requestInProgress
     * flag, set before the call that starts the request returns and cleared once it is answered.
     */
    public static boolean requesting(Class<?> declaring, Object owner) throws Exception {
        // Reflection on a private field: renaming or retyping requestInProgress breaks this at run
        // time, not at compile time.
        Field field = declaring.getDeclaredField("requestInProgress");
        field.setAccessible(true);
        return ((AtomicBoolean) field.get(owner)).get();
    }

    /** Lets the background work of a call run without waiting for a particular result. */
    public static void settle() throws Exception {
        // 25 rounds of 20 ms, about half a second, with no condition checked.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The SDK's process-wide singletons outlive a test's application: start each test afresh. */
    public static void resetSingletons() throws Exception {
        clear("ads.settings.SettingsManager", "instance");
        clear("ads.settings.SettingsStore", "instance");
        clear("app.diagnostics.EventReporter", "instance");
        clear("app.config2.LocationConfigManager", "instance");
        clear("com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider", "configUri");
        clear("com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider", "authority");
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // A null receiver only works for static fields. Nulling the field makes the next
        // getInstance build anew.
        field.set(null, null);
    }
}
