/*
 * Turns an uncaught exception into a crash report: the handler logs it, optionally passes it to
 * Crashlytics, renders its stack trace as text, launches the report activity with that text and
 * then ends the process. The activity given to the constructor is stored statically and used by
 * both static helpers, so a handler must exist before they run.
 */
package in.co.cc.nsdk;

import android.app.Activity;
import android.content.Intent;

import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import in.co.cc.nsdk.fabric.CrashlyticsManager;
import in.co.cc.nsdk.utils.NLog;

import java.io.PrintWriter;
import java.io.StringWriter;

//creating custom ExceptionHandler
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static Activity mActivity;

    public ExceptionHandler(Activity activity) {
        mActivity = activity;
    }

    public static void prepareLogs(Throwable exception) {

        // Only the exact resource string "true" sends the exception to Crashlytics.
        String _enable_crashlytics = mActivity.getResources().getString(NSDKGeneralUtil.getResId(mActivity, "enable_crashlytics", "string"));

        if (_enable_crashlytics.equals("true")) {

            // Logging exception to Crashlytics
            CrashlyticsManager.getInstance().logException(exception);

        }

        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        System.out.println("ExceptionHandler " + stackTrace.toString());
        NLog.e("ExceptionHandler :: " + stackTrace.toString());
        reportLogs(stackTrace.toString());
    }

    public static void reportLogs(String log) {
        final Intent mIntent = new Intent();
        // The action matches the SendLogActivity class name, and that screen reads the text from
        // the "logs" extra.
        mIntent.setAction("in.co.cc.nsdk.SendLogActivity");
        mIntent.putExtra("logs", log);
        mActivity.startActivity(mIntent);
    }

    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        NLog.e("ExceptionHandler :: EXCE_HANDLER :: " + e.getMessage());
        System.out.println(e);

        prepareLogs(e);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);

    }
}
