package in.co.cc.nsdk.fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import in.co.cc.nsdk.ExceptionHandler;
import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.SendLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Crash report: the exception goes to Crashlytics and the report screen opens. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * True if any line logged under tag contains text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void crashIsReportedAndSendLogActivityOpens() {
        Activity activity = Host.launch().get();
        NAZARASDK.Crashlytics.enable(true);
        NAZARASDK.Crashlytics.initCrashlytics(activity);
        ExceptionHandler handler = new ExceptionHandler(activity);

        // the handler ends the process with System.exit: here the exit is refused, so the test goes on
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so that only exit is refused; the default check would also
        // refuse the setSecurityManager call in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in level 3"));
            // Reached only if uncaughtException returned without trying to exit.
            throw new AssertionError("the handler did not end the process");
        } catch (SecurityException expected) {
            // 10 is the status the handler exits with.
            assertEquals("exit 10", expected.getMessage());
        } finally {
            // Restored even on failure, so later tests run under the original manager.
            System.setSecurityManager(previous);
        }

        // The message must reach both the CrashlyticsCore and FirebaseCrash log tags.
        assertTrue(logged("CrashlyticsCore", "boom in level 3"));
        assertTrue(logged("FirebaseCrash", "boom in level 3"));
        Intent report = shadowOf(activity).getNextStartedActivity();
        // The report intent is implicit, by action; the next assertion checks that the manifest
        // resolves it to SendLogActivity.
        assertEquals("in.co.cc.nsdk.SendLogActivity", report.getAction());
        assertTrue(report.getStringExtra("logs").contains("IllegalStateException: boom in level 3"));
        assertEquals(SendLogActivity.class.getName(),
                activity.getPackageManager().resolveActivity(report, 0).activityInfo.name);

        // Built with the report intent so that the activity reads its "logs" extra.
        SendLogActivity sendLog = Robolectric.buildActivity(SendLogActivity.class, report).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button finishes the report screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(sendLog.isFinishing());
    }
}
