package in.co.cc.nsdk.fcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessagingService;

import in.co.cc.nsdk.NAZARASDK;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Delivery of data messages as Firebase would, waiting for background work, stand-in images. */
final class PushTestSupport {

    private PushTestSupport() {
    }

    /**
     * NAZARASDK.init for this test's application: the SDK keeps its instance in a static field,
     * which outlives the application of an earlier test in the same JVM.
     */
    static void startSdk(Application app) {
        NAZARASDK sdk = ReflectionHelpers.getStaticField(NAZARASDK.class, "sInstance");
        if (sdk == null || sdk.getContext() != app) {
            ReflectionHelpers.setStaticField(NAZARASDK.class, "sInstance", null);
            NAZARASDK.init(app, new HashMap<String, String>());
        }
    }

    /** The MESSAGING_EVENT intent Firebase starts the messaging service with. */
    static Intent message(Map<String, String> data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", "/topics/everyone-android");
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return intent;
    }

    static ServiceController<CustomFirebaseMessagingService> deliver(Map<String, String> data) {
        return Robolectric.buildService(CustomFirebaseMessagingService.class, message(data)).create().startCommand(0, 1);
    }

    /** Runs the main looper until the condition holds (background threads work meanwhile). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static StatusBarNotification[] notifications(Application app) {
        return app.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    /** Puts an image on the stand-in server at url: a small BMP whose bytes are all ASCII. */
    static void seedImage(String url, int rgb) throws Exception {
        int w = 32, h = 16, size = 54 + w * h * 3;
        ByteBuffer bmp = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        for (int i = 0; i < w * h; i++) {
            bmp.put((byte) (rgb & 0x7f)).put((byte) ((rgb >> 8) & 0x7f)).put((byte) ((rgb >> 16) & 0x7f));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bmp.array());
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError("seed " + url + ": " + c.getResponseCode());
        }
    }
}
