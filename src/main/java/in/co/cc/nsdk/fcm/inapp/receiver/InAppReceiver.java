/*
 * Handles in-app message broadcasts by their action. For "saveInApp" it only checks whether this
 * app's task is on top and logs when it is. For "deleteInApp" it reads the payload extra and
 * deletes the stored entry with that message id through the SQLite helper, then logs the returned
 * count. Any other action is only logged.
 */
package in.co.cc.nsdk.fcm.inapp.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.co.cc.nsdk.fcm.inapp.InAppSQliteOpenHelper;
import in.co.cc.nsdk.fcm.payload.InAppPayload;
import in.co.cc.nsdk.utils.NLog;

import java.util.List;

public class InAppReceiver extends BroadcastReceiver {

    private static String TAG = "InAppReceiver";

    // Treats an empty task list as foreground.
    public boolean isAppForground(Context mContext) {
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, so foreground means that one task's top activity
        // belongs to this app's package.
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return true;
        }
        return tasks.get(0).topActivity.getPackageName().equals(mContext.getPackageName());
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        NLog.e(TAG + " :: ******************************* Inside onReceive() of InAppReceiver ****************************** 00000 ");
        // Actions are compared ignoring case, so "SAVEINAPP" also takes this branch.
        if (intent.getAction().equalsIgnoreCase("saveInApp")) {
              if (isAppForground(context)) {
                  NLog.e(TAG + " :: onrecieve set");
              }
        }
        else if (intent.getAction().equalsIgnoreCase("deleteInApp")) {
            InAppSQliteOpenHelper inAppSQliteOpenHelper = new InAppSQliteOpenHelper(context);
            // The extra stored under "payload" is cast to InAppPayload, and its message id selects
            // the row to delete.
            InAppPayload payload = (InAppPayload)intent.getExtras().get("payload");
            NLog.e(TAG + " :: ******************************* Inside onReceive() of InAppReceiver ****************************** 11111 messageId :: "+payload.getMessageId());
            int count = inAppSQliteOpenHelper.deletePayload(payload.getMessageId());
            NLog.e(TAG + " :: deleted payload on: " + count);
        }
        else {
            NLog.e(TAG + " :: ******************************* Inside onReceive() of InAppReceiver ****************************** 222222 ");
        }
    }
}
