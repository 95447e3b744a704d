package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.subscription.SubscriptionBase;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The launcher NordedexUnityActivity through its lifecycle, as the game runs in it. */
@RunWith(RobolectricTestRunner.class)
public class NordedexUnityActivityTest {

    /**
     * Only lines tagged TreasureData count, and the text may appear anywhere in the message.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TreasureData")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void sessionRunsFromCreateToDestroyAndResultsReachTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = Host.launch();
        Activity activity = controller.get();
        assertSame(activity, NAZARASDK.mActivity);
        // launch put the activity's handler aside; it must be the app's ExceptionHandler.
        assertTrue(Host.appCrashHandler instanceof ExceptionHandler);
        assertTrue(logged("events_session {action=start"));
        // Sign-in finishes on background work, which only moves while Host.await steps the looper.
        Host.await("anonymous sign-in", () -> NAZARASDK.FirebaseNSDK.getFirebaseUserId() != null);

        // the account picker's result reaches the subscription gate
        shadowOf(activity).callOnActivityResult(SubscriptionBase.REQUEST_CODE_EMAIL_ID, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        assertEquals("player@example.com", SPManager.getInstance(app).getUserEmailId());

        // the answer to a permission the game asked for reaches its observer; a "never ask" denial is kept
        Boolean[] answer = new Boolean[1];
        NAZARASDK.Util.askPermission(activity, granted -> answer[0] = granted, Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(125, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.TRUE, answer[0]);
        assertTrue(app.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE)
                .getBoolean(Manifest.permission.RECORD_AUDIO, false));

        // a login applies the server's config, which makes a new TreasureData client; the session's
        // end uploads what every client added
        String config = "https://gateway.example/api/v1/app/config", secret = PreferenceUtils.getNordedexSecret(app);
        // The config is put on the server before login and deleted in finally, so no later test
        // receives it.
        Host.http("PUT", config, "{\"analytics\":[{\"name\":\"TREASUREDATA\",\"enable\":true,\"databaseName\":\"cbjr2_db\","
                + "\"tableName\":\"events\",\"key\":\"cbjr2-td-write-key\"}]}", "x-nordedex-app-secret-key", secret);
        Host.Reply login = new Host.Reply();
        try {
            NAZARASDK.Api.apiInit(login::set);
            // The reply body is the failure message, so a failed login shows the server's answer.
            assertTrue(login.await("login").body, login.ok);
        } finally {
            Host.http("DELETE", config, null, "x-nordedex-app-secret-key", secret);
        }
        controller.pause().stop().destroy();
        assertTrue(logged("events_session {action=end"));
        // Counts "Added event" lines from every client, so the upload line must cover all of them
        // together.
        long added = ShadowLog.getLogsForTag("TreasureData").stream().filter(item -> item.msg.startsWith("Added event")).count();
        assertTrue(logged("Uploaded " + added + " events"));
    }
}
