package com.zalteza.zapr.basedatasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import com.zalteza.zapr.basedatasdk.db.ConfigContentProvider;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.jobSchedulers.ConfigJobService;
import com.zalteza.zapr.basedatasdk.jobSchedulers.SyncJobService;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider;
import com.zalteza.zapr.datasdk.jni.JniConnectorWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Robolectric creates a plain Application rather than the manifest's one, so no app startup code
 * runs before a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSdkTest {
    private static final String SERVER = "https://datasdk.example/v1/";

    private Application app;
    private ConfigDbHelper db;
    private JobScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        // Started before any SDK call, so requests to SERVER are answered.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // the SDK's singletons outlive a test's application
        clear(ConfigDbHelper.class, "instance");
        // The providers cache their authority and URI statically too; nulled so they are built
        // again on next use.
        clear(ConfigContentProvider.class, "authority");
        clear(ConfigContentProvider.class, "configUri");
        clear(BaseConfigContentProvider.class, "authority");
        clear(BaseConfigContentProvider.class, "configUri");
        clear(app.config.ConfigHandler.class, "instance");
        // Called only after the clears, so the helper is bound to this test's Application.
        db = ConfigDbHelper.getInstance(app);
        scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Robolectric reports runtime permissions as denied until they are granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_WIFI_STATE);
    }

    @Test
    public void nativeWrapperAnswersItsDefaultsWithoutTheLibrary() {
        // Without the native library the wrapper answers fixed defaults: version 5, -1 from
        // srcInitialize, and null from process and getSupportedAlgos.
        JniConnectorWrapper jni = new JniConnectorWrapper();
        assertEquals(5, jni.getVersion());
        assertEquals(-1, jni.srcInitialize(2, 16000, 0, 1L));
        assertNull(jni.process(new int[]{1, 2}, 16000, 1L));
        assertNull(jni.getSupportedAlgos());
    }

    @Test
    public void configProvidersStoreReadUpdateAndDelete() {
        ContentResolver resolver = app.getContentResolver();
        Uri uri = ConfigContentProvider.getContentUri(app);
        assertEquals("content://com.nordedex.cbjr2.zapr.configprovider/config", uri.toString());
        // Values are stored as text with a data_type, and the bundle is typed by it. "30" with INT
        // reads back as int 30.
        assertNotNull(resolver.insert(uri, values("sync_freq", "30", "INT")));
        assertNotNull(resolver.insert(uri, values("stop_service", "true", "BOOLEAN")));
        Bundle read = ConfigContentProvider.getConfigBundle(app, resolver, new String[]{"sync_freq", "stop_service"});
        assertEquals(30, read.getInt("sync_freq"));
        assertTrue(read.getBoolean("stop_service"));
        assertEquals(1, resolver.update(uri, values("sync_freq", "45", "INT"), null, null));
        assertEquals(45, db.getInt("sync_freq", 0));
        // Delete matches the keys in selectionArgs and returns the row count, 2 here.
        assertEquals(2, resolver.delete(uri, null, new String[]{"sync_freq", "stop_service"}));
        // A bundle for keys that don't exist comes back as null, not as an empty bundle.
        assertNull(ConfigContentProvider.getConfigBundle(app, resolver, new String[]{"sync_freq"}));

        // the twin provider over the same store: rows on config, deletes on config/#
        Uri base = BaseConfigContentProvider.getConfigUri(app);
        assertNotNull(resolver.insert(base, values("location_access", "false", "BOOLEAN")));
        assertNotNull(resolver.insert(base, values("is_user_opted_in", "true", "BOOLEAN")));
        read = BaseConfigContentProvider.readConfigBundle(app, resolver, new String[]{"location_access", "is_user_opted_in"});
        assertFalse(read.getBoolean("location_access", true));
        assertTrue(read.getBoolean("is_user_opted_in"));
        // Deleting through config/1 removes only the key named in selectionArgs; the other row
        // survives.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(base, "1"), null, new String[]{"location_access"}));
        assertFalse(db.getBoolean("location_access", false));
        assertTrue(db.getBoolean("is_user_opted_in", false));
    }

    @Test
    public void bootSchedulesTheJobsThatRegisterSyncAndUpdateConfig() throws Exception {
        db.putBoolean("is_sdk_alive", true);
        // not registered yet: boot asks for registration
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Job 2360 is the sync job for both kinds: SYNC_TYPE 0 registers and 1 is the periodic
        // sync. Job 2370 is the config job and 2380 the retry.
        JobInfo registration = awaitJob(2360);
        assertEquals(0, registration.getExtras().getInt("SYNC_TYPE"));
        runJob(SyncJobService.class, registration.getExtras());
        assertTrue(db.getBoolean("registered", false));
        String deviceId = db.getString("device_id", null);
        // The stub keeps the registration under the device id the SDK stored.
        assertEquals(app.getPackageName(), new JSONObject(http("GET", SERVER + "register?device_id=" + deviceId, null)).getString("package"));
        // registered: the delayed start alarm goes off next
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals("z.broadcast.action.DELAYED_START", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());

        // after the next boot the hourly config job and the periodic sync are scheduled
        scheduler.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        JobInfo config = awaitJob(2370);
        assertEquals(AlarmManager.INTERVAL_HOUR, config.getIntervalMillis());
        JobInfo sync = awaitJob(2360);
        assertEquals(1, sync.getExtras().getInt("SYNC_TYPE"));
        // 360 minutes is 21,600,000 ms; the config job above runs every 3,600,000 ms.
        assertEquals(360 * 60 * 1000L, sync.getIntervalMillis());

        // the config job applies what the server holds for this device
        http("POST", SERVER + "config?device_id=" + deviceId, "{\"sync_freq\":120,\"log_level\":\"debug\",\"stop_service\":false}");
        runJob(ConfigJobService.class, new PersistableBundle());
        assertEquals(120, db.getInt("sync_freq", 0));
        assertEquals("debug", db.getString("log_level", null));
        // the sync job reports to the server, with the connected Wi-Fi
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("home".getBytes(StandardCharsets.UTF_8))
                .setBssid("02:00:00:00:00:01").setRssi(-50).build());
        runJob(SyncJobService.class, sync.getExtras());
        JSONArray reports = new JSONArray(http("GET", SERVER + "sync?device_id=" + deviceId, null));
        assertEquals(1, reports.length());
        // 118 is the same SDK version the priority broadcasts carry.
        assertEquals(118, reports.getJSONObject(0).getInt("sdk_version"));
        assertEquals("home", reports.getJSONObject(0).getJSONObject("wifi").getString("ssid"));
        assertEquals("02:00:00:00:00:01", reports.getJSONObject(0).getJSONObject("wifi").getString("bssid"));
    }

    @Test
    public void aFailedSyncSchedulesTheRetryWhichRunsOnlyOutsideTheGuardMinute() throws Exception {
        db.putBoolean("is_sdk_alive", true);
        db.putBoolean("registered", true);
        db.putString("device_id", "unknown-to-the-server");
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("SYNC_TYPE", 1);
        // The stub doesn't know this device id, so the sync fails and schedules the retry.
        runJob(SyncJobService.class, extras);
        JobInfo retry = scheduler.getPendingJob(2380);
        assertNotNull(retry);
        assertEquals(1, retry.getExtras().getInt("SYNC_TYPE"));
        // 30 minutes is 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, retry.getMinLatencyMillis());
        // a run within a minute of setting the retry is skipped, once
        scheduler.cancelAll();
        runJob(SyncJobService.class, extras);
        // The skipped run schedules nothing and resets the retry time to 0. The next run therefore
        // goes ahead, fails again and schedules.
        assertNull(scheduler.getPendingJob(2380));
        assertEquals(0, db.getLong("registration_retry_alarm_time", 0));
        runJob(SyncJobService.class, extras);
        assertNotNull(scheduler.getPendingJob(2380));
    }

    @Test
    public void priorityElection() throws Exception {
        // higher priority wins; on a tie the greater package name
        assertTrue(PriorityReceiver.hasHigherPriority("com.b", 10, "com.a", 9));
        assertFalse(PriorityReceiver.hasHigherPriority("com.b", 9, "com.a", 10));
        assertTrue(PriorityReceiver.hasHigherPriority("com.b", 10, "com.a", 10));
        assertFalse(PriorityReceiver.hasHigherPriority("com.a", 10, "com.b", 10));

        db.putBoolean("is_sdk_alive", true);
        db.putBoolean("registered", true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // a peer with our priority and a smaller name loses: we answer, and our own broadcast arms the election alarm
        app.sendBroadcast(priority("com.aaa.peer", 50000));
        await(() -> !alarms.getScheduledAlarms().isEmpty());
        Intent election = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("z.service.action.PR_DATA_SDK_SERVICE_START", election.getAction());
        // The peer's priority is kept under its package name.
        assertEquals(50000, app.getSharedPreferences("priority_prefs_packages", Context.MODE_PRIVATE).getInt("com.aaa.peer", 0));
        // a peer with a higher priority wins: its entry is dropped with ours and no alarm is set
        // (the task cancels the alarm before it ends by clearing the entries)
        app.getSharedPreferences("priority_prefs_time", Context.MODE_PRIVATE).edit().clear().commit();
        app.sendBroadcast(priority("com.zzz.peer", 60000));
        // The test waits on the emptied store rather than on the alarm, because the alarm list is
        // also empty before any work has run.
        await(() -> app.getSharedPreferences("priority_prefs_packages", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Same action and extras as a peer SDK's broadcast. SdkVersion 118 matches this SDK's sync
     * report.
     */
    private Intent priority(String packageName, int priority) {
        return new Intent("com.zalteza.zaprSdkBase.PRIORITY_ACTION").putExtra("PackageName", packageName)
                .putExtra("Priority", priority).putExtra("SdkVersion", 118);
    }

    /**
     * These are the three columns both config providers read: key, value as text, and data_type.
     */
    private static ContentValues values(String key, String value, String type) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("data_type", type);
        return values;
    }

    private JobInfo awaitJob(int id) throws Exception {
        // Boot receivers and jobs schedule asynchronously, so the job is polled for.
        await(() -> scheduler.getPendingJob(id) != null);
        return scheduler.getPendingJob(id);
    }

    private static void runJob(Class<? extends JobService> type, PersistableBundle extras) throws Exception {
        JobService service = Robolectric.setupService(type);
        // This JobParameters constructor is hidden; its argument list must match the android.jar
        // the test compiles against. Only the extras matter to these jobs.
        JobParameters params = new JobParameters(null, null, 0, extras, null, null, 0, false, false, false, null, null, null);
        // true means the job goes on in the background. The test then waits for jobFinished, which
        // the shadow records.
        assertTrue(service.onStartJob(params));
        await(() -> shadowOf(service).getIsJobFinished());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // 20 s deadline. Each pass runs pending main-looper work, then sleeps 20 ms so background
        // threads can post more.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for the condition", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // Static fields only: a null receiver on an instance field throws NullPointerException.
        f.set(null, null);
    }

    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status but 200 fails the test here, rather than later as a bad JSON parse.
        assertEquals(200, con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Decoded as UTF-8, the same encoding the request body is written in.
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
