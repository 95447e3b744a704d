package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentApiTest {
    private static final String SERVER = "https://log.analytics.example/intf/a/1/";

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // the agent's singletons outlive a test's application; the one an earlier test started stops
        // (its delayed registration and uploads would act for this test's user)
        Object earlier = ReflectionHelpers.getStaticField(TransactionService.class, "instance");
        if (earlier != null) ReflectionHelpers.<Looper>getField(earlier, "looper").quit();
        for (Class<?> type : Arrays.asList(AgentConfig.class, TransactionService.class, DataStore.class)) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ReflectionHelpers.setStaticField(LifecycleTask.class, "registered", false);
        AnalyticsReporter.registering = false;
    }

    @Test
    public void initRegistersTheUserAndUploadsTheLog() throws Exception {
        AgentConfig.getInstance().fcmToken = "fcm-token-1";
        // an event an earlier run logged waits in the agent's store
        app.getSharedPreferences("pepper_agent", Context.MODE_PRIVATE).edit()
                .putString("events", "[{\"name\":\"level_up\",\"data\":{\"level\":3}}]").commit();
        AgentApi.init(app, "app-key-1", "Organic");
        await(() -> !TextUtils.isEmpty(AgentConfig.getInstance().advertisingId));
        // the store broadcasts the install referrer: it is recorded and the user registers with it
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dstore%26utm_campaign%3Dlaunch"));
        await(() -> !TextUtils.isEmpty(AgentConfig.getInstance().userId));
        String userId = AgentConfig.getInstance().userId;
        JSONObject registration = new JSONObject(get(SERVER + "new?userId=" + userId));
        assertEquals("store", registration.getJSONObject("referrer").getString("utm_source"));
        assertEquals("app-key-1", registration.getJSONObject("application").getString("key"));
        assertFalse(registration.getJSONObject("user").getString("advertisingId").isEmpty());
        // the FCM token follows the registration
        await(() -> get(SERVER + "fcmtoken?user=" + userId) != null);
        assertEquals("fcm-token-1", new JSONObject(get(SERVER + "fcmtoken?user=" + userId)).getString("token"));

        // the stored event is uploaded and leaves the store
        AgentApi.sendUploadLog();
        await(() -> DataStore.getInstance().getEvents().isEmpty());
        JSONArray uploads = new JSONArray(get(SERVER + "log?user=" + userId));
        assertEquals(3, uploads.getJSONObject(0).getJSONArray("events").getJSONObject(0).getInt("level"));

        // init scheduled the upload job; when it runs, the session that ended goes out too
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(1000);
        assertNotNull(job);
        assertEquals(AppJobService.class.getName(), job.getService().getClassName());
        Robolectric.buildActivity(Activity.class).setup().stop();
        assertEquals(1, DataStore.getInstance().getSessions().size());
        Robolectric.setupService(AppJobService.class).onStartJob(null);
        await(() -> DataStore.getInstance().getSessions().isEmpty());
        assertEquals(2, new JSONArray(get(SERVER + "log?user=" + userId)).length());
    }

    @Test
    public void uploadRules() throws Exception {
        AgentConfig config = AgentConfig.getInstance();
        config.context = app;
        config.appKey = "app-key-2";
        config.sessionId = "session";
        new RegisterTask(app).run();
        await(() -> !TextUtils.isEmpty(AgentConfig.getInstance().userId));
        String userId = config.userId;
        app.getSharedPreferences("pepper_agent", Context.MODE_PRIVATE).edit()
                .putString("events", "[{\"name\":\"kept\",\"data\":{\"name\":\"kept\"}}]")
                .putString("immediateEvents", "[{\"name\":\"blocked\",\"data\":{\"name\":\"blocked\"}}]").commit();

        // with no network nothing is sent and the events stay
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AnalyticsReporter.isNetworkConnected(app));
        new LogUploadTask(app).run();
        assertEquals(2, DataStore.getInstance().getEvents().size() + DataStore.getInstance().getImmediateEvents().size());
        assertEquals(null, get(SERVER + "log?user=" + userId));

        // back online: an event excluded for this app key is not sent, yet leaves the store with the rest
        shadowOf(connectivity).setActiveNetworkInfo(online);
        config.blockedEvents.add("app-key-2-blocked");
        new LogUploadTask(app).run();
        await(() -> DataStore.getInstance().getImmediateEvents().isEmpty());
        assertTrue(DataStore.getInstance().getEvents().isEmpty());
        // the one upload the server got is this one: none went out while offline
        JSONArray uploads = new JSONArray(get(SERVER + "log?user=" + userId));
        assertEquals(1, uploads.length());
        JSONArray events = uploads.getJSONObject(0).getJSONArray("events");
        assertEquals(1, events.length());
        assertEquals("kept", events.getJSONObject(0).getString("name"));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for the condition", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The body of a GET to the stand-in server, or null when it has nothing there. */
    private static String get(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        if (con.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
