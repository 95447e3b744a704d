package com.tellalin.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.gesture.GestureManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Gesture prompts on the ad's timeline: each is listened for once, then succeeds or times out. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Builds one gesture with a single stroke from x,y pairs, so the array length must be even or
     * xy[i + 1] overruns. Timestamps grow by 10 per index step (0, 20, 40 …) so the points stay in
     * order.
     */
    private static Gesture stroke(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) points.add(new GesturePoint(xy[i], xy[i + 1], i * 10L));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    @Test
    public void promptListensOnceAndReportsMatchOrTimeout() throws Exception {
        Server.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK unpacks the zip under pkt_gestures, so the entry "gestures_data/gestures" ends
        // up as this directory's "gestures" file, which the wait below checks for.
        File dir = new File(host.getCacheDir(), "pkt_gestures/gestures_data");
        Gesture check = stroke(0, 0, 50, 100, 150, -100, 160, -110);
        File made = new File(host.getFilesDir(), "gestures");
        GestureLibrary library = GestureLibraries.fromFile(made);
        library.addGesture("check", check);
        library.addGesture("line", stroke(0, 0, 100, 0, 200, 0, 300, 0));
        library.save();
        // the server's settings name the library's zip; the SDK fetches it when configured
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("gestures_data/gestures"));
            out.write(Files.readAllBytes(made.toPath()));
        }
        Server.http("PUT", "/media/gestures.zip", zip.toByteArray());
        Server.put("/v1/apps/gesture-app", new JSONObject().put("securityKey", "gesture-key").put("settings",
                new JSONObject().put("gestureDataZipUrl", Server.URL + "/media/gestures.zip")).toString());
        TellalinAds.setTellalinConfig("gesture-app", "gesture-key", host);
        Server.waitUntil(() -> new File(dir, "gestures").exists());
        // The shadow player only prepares data sources it has media info for; this registers the
        // background sound from the unpacked directory as 4000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/bg_humm.mp3"), new ShadowMediaPlayer.MediaInfo(4000, 0));

        FrameLayout container = new FrameLayout(host);
        GestureManager manager = new GestureManager();
        manager.setContainer(container);
        manager.setListener(new GestureManager.GestureCallback() {
            public void onInitialized() { calls.add("initialized"); }
            public void onListening() { calls.add("listening"); }
            public void onSuccess(String name) { calls.add("success " + name); }
            public void onFailure(String name) { calls.add("failure " + name); }
            public void onReset() { calls.add("reset"); }
            public void onError(String error) { calls.add("error"); }
        });
        JSONObject prompt = new JSONObject().put("atp", "check").put("tmot", 3000)
                .put("failure_tracker", Server.URL + "/t/gesture-failed");
        // The same prompt is keyed at 1000 and 9000 ms on the timeline, and the keys are strings.
        manager.initialize(host, new JSONObject().put("gt", new JSONObject()
                .put("1000", prompt).put("9000", prompt)).toString(), "offer-g");

        // 500 is before the first key at 1000, so nothing may start yet; 1200 passes it and starts
        // listening.
        manager.checkGesture(500);
        manager.checkGesture(1200);
        // While listening, the manager adds exactly one overlay view to the container.
        assertTrue(manager.isActive() && container.getChildCount() == 1);
        // handleGesture is private, so reflection feeds in the check stroke as if it had been
        // drawn.
        Method handle = GestureManager.class.getDeclaredMethod("handleGesture", Gesture.class);
        handle.setAccessible(true);
        handle.invoke(manager, check);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, container.getChildCount());
        // 1300 is still past the 1000 key, but that prompt has already been answered, so it must
        // not listen again.
        manager.checkGesture(1300);

        // No gesture is given to the second prompt, and idling 7 s passes its 3000 ms timeout,
        // which gives failure and then reset.
        manager.checkGesture(9500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("[initialized, listening, success check, reset, listening, failure check, reset]", calls.toString());
        Server.waitUntil(() -> Server.pinged("/t/gesture-failed"));
        assertTrue(Server.pinged("/t/gesture-failed"));
    }
}
