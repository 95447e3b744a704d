/*
 * Schedules broadcasts back to this receiver through AlarmManager and, when one fires, hands its
 * notification id and payload to SchedulePushService. setOnetimeTimer books a single exact wake-up
 * after a delay, SetAlarm a repeating one, and CancelAlarm rebuilds a PendingIntent to match the
 * alarm it removes.
 */
package in.co.cc.nsdk.fcm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    public static final String ONE_TIME = "onetime";
    private String TAG = "AlarmManagerBroadcastReceiver";

    @SuppressLint("NewApi")
    private void setExactAlarm(AlarmManager alarmManager, long timeToSetAlarm, PendingIntent pendingIntent) {
        // API 23 and up uses setExactAndAllowWhileIdle so the alarm can fire during Doze; API 19
        // to 22 needs setExact because plain set became inexact from KitKat; older releases treat
        // set as exact.
        int state = Build.VERSION.SDK_INT;
        if (state >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeToSetAlarm, pendingIntent);
        } else if (state >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeToSetAlarm, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeToSetAlarm, pendingIntent);
        }
    }

    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // PendingIntents match on component and request code, not on extras, so request code 0
        // finds the one made by SetAlarm even though that intent carries an extra.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /* Use this if you want to set repeating  */
    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.FALSE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // First fires now, then every 5 * 1000 = 5000 ms, waking the device because RTC_WAKEUP
        // uses wall-clock time.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 1000, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.e(TAG + " :: Alarm Recieved! ............ YAAAY");

        // Missing extras fall back to id 0 and an empty payload, so the service never receives a
        // null string.
        int notificationId = intent.getIntExtra("SCHEDULE_NOTIFICATION_ID", 0);
        String msg = intent.getStringExtra("SCHEDULE_NOTIFICATION_PAYLOAD");
        if (msg == null) {
            msg = "";
        }

        Intent libJarOtapIntent = new Intent(context, SchedulePushService.class);
        libJarOtapIntent.putExtra("SCHEDULE_NOTIFICATION_ID", notificationId);
        libJarOtapIntent.putExtra("SCHEDULE_NOTIFICATION_PAYLOAD", msg);
        context.startService(libJarOtapIntent);

    }

    public void setOnetimeTimer(Context context, long timeToSetAlarm) {
        System.out.println("timeToSetAlarm in milliseconds = [" + timeToSetAlarm + "]");
        System.out.println("time left in minutes = [" + (timeToSetAlarm / 60000) + "]");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // The request code comes from GeneralUtil.randomNumber(), so calls that draw different
        // codes get separate PendingIntents instead of replacing one another.
        PendingIntent pi = PendingIntent.getBroadcast(context, GeneralUtil.randomNumber(), i, 0);
        // The caller passes a delay, not a clock time: 120000 is printed as 2 minutes above and
        // becomes now + 120000 ms here.
        timeToSetAlarm = System.currentTimeMillis() + timeToSetAlarm;
        setExactAlarm(am, timeToSetAlarm, pi);
    }
}
