package in.co.cc.nsdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.webkit.WebView;

import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.fcm.inapp.InAppManager;
import in.co.cc.nsdk.fcm.payload.InAppPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {

    /**
     * A page URL, not markup: the payload's htmlUrl and the web view's last loaded URL are both
     * this value.
     */
    private static final String HTML = "https://rewards.example/inapp/offer.html";

    /**
     * An in-app message for app launch, shown now, kept 3600 in ttl; advancedAttributes "htm"
     * carries the page URL.
     */
    private static Map<String, String> inApp(String messageId) {
        Map<String, String> data = new HashMap<>();
        data.put("messageId", messageId);
        data.put("campaignId", "c9");
        data.put("type", "inapp");
        data.put("advanced", "true");
        data.put("displayWhen", "NOW");
        data.put("triggerOn", "ON_APP_LAUNCH");
        data.put("ttl", "3600");
        data.put("advancedAttributes", "{\"htm\":\"" + HTML + "\"}");
        return data;
    }

    @Test
    public void inAppMessageSentToTheAppIsShownAtTheNextLaunch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> noTtl = inApp("ia0");
        noTtl.remove("ttl");
        // Both messages reach one service instance, with start ids 1 and 2.
        Robolectric.buildService(CustomFirebaseMessagingService.class, PushNotificationTest.message(noTtl)).create()
                .startCommand(0, 1).withIntent(PushNotificationTest.message(inApp("ia1"))).startCommand(0, 2);
        // Storing happens off this call, so the test waits for its log line.
        Host.await("in-app message stored", () -> logged("saved payload"));
        // the one without a ttl was not stored
        assertEquals(1, InAppManager.getInstance().isOnLaunch(app).size());

        // Launching is the ON_APP_LAUNCH trigger that shows the stored message.
        Host.launch();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = dialog.findViewById(NSDKGeneralUtil.getResId(app, "inapp_webView", "id"));
        assertEquals(HTML, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void inAppMessageIsStoredShownAndDeletedWhenItsTtlEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InAppManager manager = InAppManager.getInstance();
        // Stores the message without showing it; showDialog below shows it.
        manager.showInAppCampaign(app, inApp("ia1"));
        List<InAppPayload> onLaunch = manager.isOnLaunch(app);
        assertEquals(1, onLaunch.size());
        InAppPayload payload = onLaunch.get(0);
        assertEquals(HTML, payload.getHtmlUrl());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showDialog(activity, payload);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = dialog.findViewById(NSDKGeneralUtil.getResId(app, "inapp_webView", "id"));
        assertEquals(HTML, shadowOf(webView).getLastLoadedUrl());

        // the alarms set for it reach InAppReceiver: "saveInApp" now, "deleteInApp" at the end of its TTL
        manager.setAlarmAfterSave();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm save = alarm(alarms, "saveInApp");
        ShadowAlarmManager.ScheduledAlarm delete = alarm(alarms, "deleteInApp");
        // The delete alarm fires at the payload's session time, so that time is an absolute time
        // in milliseconds.
        assertEquals((long) payload.getSessionTime(), delete.getTriggerAtMs());
        alarms.fireAlarm(save);
        ShadowLooper.idleMainLooper();
        // The text is matched as the receiver logs it, spelling included.
        assertTrue(logged("onrecieve set"));
        alarms.fireAlarm(delete);
        ShadowLooper.idleMainLooper();
        // Once the delete alarm has run, nothing is left to show at launch.
        assertTrue(manager.isOnLaunch(app).isEmpty());
    }

    /**
     * Finds the scheduled alarm whose pending intent carries action; fails the test if there is
     * none.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    /**
     * Searches only the "NSDK" log tag.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NSDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
