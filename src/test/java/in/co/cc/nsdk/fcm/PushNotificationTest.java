package in.co.cc.nsdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.service.notification.StatusBarNotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.SPManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tokenIssuedAtFirstLaunchIsKeptAndTopicSubscribed() throws Exception {
        assertFalse(SPManager.getInstance(app).isFirstLaunchSDK());
        // the app's start had Firebase issue the token, which started the INSTANCE_ID_EVENT service once
        assertEquals(1, shadowOf(app).getAllStartedServices().stream()
                .filter(i -> FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT.equals(i.getAction())).count());
        Host.await("topic subscribed", () -> !ShadowLog.getLogsForTag("FirebaseMessaging").isEmpty());

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, NAZARASDK.FirebaseNSDK.getFCMTokenId());
        // the SDK's own token observer, set at init on a first launch, was told
        assertTrue(SPManager.getInstance(app).isFirstLaunchSDK());
        assertEquals("Subscribed to topic everyone-android", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }

    @Test
    public void textPushIsShownAndOpensTheReceivingActivity() throws Exception {
        Map<String, String> noAdvanced = textPush("m0");
        noAdvanced.remove("advanced");
        ServiceController<CustomFirebaseMessagingService> service = deliver(noAdvanced);
        // its sound is a file the device downloads first
        Host.http("PUT", "https://rewards.example/push/tone.mp3", "ID3 tone");
        Map<String, String> custom = textPush("m1");
        custom.put("decoration", custom.get("decoration").replace("\"default\",\"value\":\"\"",
                "\"custom\",\"value\":\"https://rewards.example/push/tone.mp3\""));
        service.withIntent(message(custom)).startCommand(0, 2);
        Host.await("notification", () -> notifications(app).length > 0);
        assertEquals(8, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tone.mp3").length());

        // the message without "advanced" was dropped, the other one shown
        assertEquals(1, notifications(app).length);
        Notification n = notifications(app)[0].getNotification();
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Level 5 is open", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NSDKGeneralUtil.getResId(app, "ic_launcher_push", "drawable"), n.getSmallIcon().getResId());
        // from O on, the sound is the channel's
        assertEquals(FcmManager.CHANNEL_ID, n.getChannelId());
        assertEquals("Notifications", app.getSystemService(NotificationManager.class).getNotificationChannel(FcmManager.CHANNEL_ID).getName());

        fire(n.contentIntent);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("in.co.cc.nsdk.NordedexUnityActivity", started.getComponent().getClassName());
        assertTrue(logged("nz_notification_open"));
    }

    @Test
    public void textPushWithoutLargeIconBigIconOrSoundIsShown() throws Exception {
        Map<String, String> push = textPush("m7");
        push.put("decoration", "{\"title\":\"Hello\",\"subtitle\":\"Level 5 is open\","
                + "\"smallIcon\":{\"type\":\"drawable\",\"value\":\"ic_launcher_push\"}}");
        deliver(push);
        Host.await("notification", () -> notifications(app).length > 0);
        assertEquals("Hello", notifications(app)[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void carouselShowsDownloadedImagesStepsBothWaysAndOpensItsDeepLink() throws Exception {
        for (int i = 1; i <= 3; i++) {
            seedImage("https://rewards.example/push/car" + i + ".png", 0x102030 * i);
        }
        deliver(carouselPush("m2", "carousel", "animation", null));
        Host.await("carousel notification", () -> notifications(app).length > 0);

        StatusBarNotification shown = notifications(app)[0];
        int id = shown.getId();
        File images = app.getDir(id + "_noti", Context.MODE_PRIVATE);
        assertEquals(3, images.list().length);
        Notification n = shown.getNotification();
        assertEquals("Car 1", n.extras.getString(Notification.EXTRA_TITLE)); // sequence order
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(2, n.actions.length);
        // its sound type is none: from O on, the channel must be silent
        assertNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()).getSound());

        fire(n.actions[1].actionIntent); // next
        assertEquals("Car 2", title(id));
        fire(current(id).actions[0].actionIntent); // previous
        fire(current(id).actions[0].actionIntent); // previous from the first image: the last one
        assertEquals("Car 3", title(id));

        fire(current(id).contentIntent);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.example/cars", view.getDataString());
        assertEquals(0, notifications(app).length);
        assertFalse(images.exists());
        assertNull(NAZARASDK.FirebaseNSDK.getComplexPreference().getObject(id + "", NotificationPayload.class));
        assertTrue(logged("nz_notification_open"));
    }

    @Test
    public void advancedTextPushOpensItsNativeDeepLink() throws Exception {
        seedImage("https://rewards.example/push/car1.png", 0x102030);
        Map<String, String> push = textPush("m5");
        push.put("advanced", "true");
        push.put("advancedAttributes", "{\"layout\":\"banner\",\"notificationType\":\"text\",\"showcase\":[{\"image\":"
                + "\"https://rewards.example/push/car1.png\",\"deepLink\":{\"type\":\"native\",\"value\":\"com.nordedex.cbjr2.NativeLauncherActivity\"}}]}");
        deliver(push);
        Host.await("advanced text notification", () -> notifications(app).length > 0);
        int id = notifications(app)[0].getId();
        File images = app.getDir(id + "_noti", Context.MODE_PRIVATE);
        assertEquals(1, images.list().length);
        assertNotNull(current(id).extras.getParcelable(Notification.EXTRA_PICTURE));

        fire(current(id).contentIntent);
        assertEquals("com.nordedex.cbjr2.NativeLauncherActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(images.exists());
        assertNull(NAZARASDK.FirebaseNSDK.getComplexPreference().getObject(id + "", NotificationPayload.class));
    }

    @Test
    public void animatedBannerMovesOnByItselfUntilDismissed() throws Exception {
        seedImage("https://rewards.example/push/car1.png", 0x102030);
        seedImage("https://rewards.example/push/car2.png", 0x203040);
        Map<String, String> push = carouselPush("m3", "animated_banner", "animated_banner", "2");
        deliver(push);
        Host.await("animated banner", () -> notifications(app).length > 0);
        int id = notifications(app)[0].getId();
        assertEquals("Car 1", title(id));
        assertEquals(0, current(id).actions == null ? 0 : current(id).actions.length);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Car 2", title(id));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Car 1", title(id));

        fire(current(id).deleteIntent);
        assertEquals(0, notifications(app).length);
        assertTrue(logged("nz_notification_discard"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, notifications(app).length);
    }

    @Test
    public void scheduledPushIsShownWhenItsAlarmFires() throws Exception {
        // a local time near noon, so that two minutes from now is still today
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = (12 - utc.get(Calendar.HOUR_OF_DAY)) * 3600000;
        TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        Map<String, String> push = textPush("m4");
        push.put("displayWhen", "AT_DISPLAY_TIME");
        push.put("displayTime", new SimpleDateFormat("hh:mm", Locale.ENGLISH).format(at.getTime()));
        push.put("displayMeridian", new SimpleDateFormat("a", Locale.ENGLISH).format(at.getTime()));
        deliver(push);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Host.await("alarm set", () -> !alarms.getScheduledAlarms().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getIntExtra("SCHEDULE_NOTIFICATION_ID", 0) > 0);
        assertEquals(0, notifications(app).length);

        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SchedulePushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SchedulePushService.class, started).create().startCommand(0, 1);
        Host.await("scheduled notification", () -> notifications(app).length > 0);
        assertEquals("Hello", notifications(app)[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void scheduledPushIsSetOnADeviceWhoseLanguageHasOtherAmPmMarkers() throws Exception {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN); // 午前/午後, where the push says AM/PM
        try {
            Map<String, String> push = textPush("m6");
            push.put("displayWhen", "AT_DISPLAY_TIME");
            push.put("displayTime", "11:59");
            push.put("displayMeridian", "PM");
            deliver(push);
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            Host.await("alarm set", () -> !alarms.getScheduledAlarms().isEmpty());
        } finally {
            Locale.setDefault(device);
        }
    }

    /** A push shown now, with the keys every push carries. */
    private static Map<String, String> push(String messageId, boolean advanced) {
        Map<String, String> push = new HashMap<>();
        push.put("messageId", messageId);
        push.put("type", "push");
        push.put("advanced", String.valueOf(advanced));
        push.put("displayWhen", "NOW");
        return push;
    }

    private static Map<String, String> textPush(String messageId) {
        Map<String, String> push = push(messageId, false);
        push.put("campaignId", "c1");
        push.put("decoration", "{\"title\":\"Hello\",\"subtitle\":\"Level 5 is open\","
                + "\"smallIcon\":{\"type\":\"drawable\",\"value\":\"ic_launcher_push\"},"
                + "\"largeIcon\":{\"type\":\"drawable\",\"value\":\"ic_launcher_icon\"},"
                + "\"bigIcon\":{\"type\":\"drawable\",\"value\":\"ic_launcher_icon\"},"
                + "\"sound\":{\"type\":\"default\",\"value\":\"\"}}");
        return push;
    }

    /** Showcase sent out of sequence order; the first entry carries the deep link. */
    private static Map<String, String> carouselPush(String messageId, String layout, String type, String refreshInterval) {
        Map<String, String> push = push(messageId, true);
        push.put("decoration", "{\"title\":\"New cars\",\"subtitle\":\"Pick one\",\"sound\":{\"type\":\"none\",\"value\":\"\"}}");
        String showcase = type.equals("animation")
                ? "[" + car(2, true) + "," + car(1, false) + "," + car(3, false) + "]"
                : "[" + car(2, true) + "," + car(1, false) + "]";
        push.put("advancedAttributes", "{\"layout\":\"" + layout + "\",\"notificationType\":\"" + type + "\","
                + (refreshInterval != null ? "\"refreshInterval\":\"" + refreshInterval + "\"," : "")
                + "\"showcase\":" + showcase + "}");
        return push;
    }

    private static String car(int n, boolean deepLink) {
        return "{\"sequence\":\"" + n + "\",\"image\":\"https://rewards.example/push/car" + n + ".png\","
                + "\"caption\":\"Car " + n + "\",\"description\":\"Top speed " + (100 + n) + "\""
                + (deepLink ? ",\"deepLink\":{\"type\":\"external\",\"value\":\"https://play.example/cars\"}" : "") + "}";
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

    private static ServiceController<CustomFirebaseMessagingService> deliver(Map<String, String> data) {
        return Robolectric.buildService(CustomFirebaseMessagingService.class, message(data)).create().startCommand(0, 1);
    }

    private static StatusBarNotification[] notifications(Application app) {
        return app.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    /** Puts an image on the stand-in server at url: a PNG, served as image/png as any image server does. */
    private static void seedImage(String url, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 32 * 16; i++) {
            image.setRGB(i % 32, i / 32, rgb);
        }
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "image/png");
        ImageIO.write(image, "png", put.getOutputStream());
        assertEquals(200, put.getResponseCode());
    }

    private Notification current(int id) {
        for (StatusBarNotification sbn : notifications(app)) {
            if (sbn.getId() == id) {
                return sbn.getNotification();
            }
        }
        return null;
    }

    private String title(int id) {
        return current(id).extras.getString(Notification.EXTRA_TITLE);
    }

    /** Sends the notification's intent as the system would and lets the receiver run. */
    private static void fire(PendingIntent intent) throws Exception {
        intent.send();
        ShadowLooper.idleMainLooper();
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.contains("name=" + event)) {
                return true;
            }
        }
        return false;
    }
}
