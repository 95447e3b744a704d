/*
 * Schedules and cancels the SDK's background triggers: an hourly config update, a periodic sync, a
 * sync/registration retry, a delayed start, a delayed registration and a priority broadcast. Below
 * Oreo, the config, sync and retry triggers are AlarmManager alarms that fire a service
 * PendingIntent; on Oreo and later they are handed to BaseDataJobUtils. The other three always use
 * AlarmManager broadcasts. Each cancel method rebuilds the same component, action and request code
 * that its set method used, because AlarmManager only cancels a matching PendingIntent. Every set
 * and cancel method catches its own exceptions and only logs them.
 */
package app.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.inappbrowser.ZaprLogger;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.receivers.BaseSDKBroadcastReceiver;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basedatasdk.services.ConfigUpdateService;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataJobUtils;

/**
 * Request codes pair each set call with its cancel call: 111 config, 101 sync, 102 retry, 150
 * delayed start, 175 delayed registration and 5 priority receiver. Changing one side alone leaves
 * the cancel call unable to find the alarm.
 */
public class AlarmScheduler {

    /**
     * Removes the repeating config alarm set by setConfigAlarm, or the config job on Oreo and
     * later. The logger must be non-null: otherwise the first log call throws, the catch absorbs
     * it, and nothing is cancelled.
     */
    public static void cancelConfigAlarm(Context mContext, ZaprLogger logger) {
        try {
            logger.writeToFile("BaseDataSDKAlarmsHandler", "cancelling Config Alarm");
            if (isPreOreo()) {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is lesser than oreo");
                Intent i = new Intent(mContext, ConfigUpdateService.class);
                i.setAction("z.service.action.UPDATE_CONFIG");
                // The service, action and request code 111 must equal those in setConfigAlarm, so
                // that this PendingIntent matches the scheduled one.
                PendingIntent pi = PendingIntent.getService(mContext, 111, i, 0);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null) alarmManager.cancel(pi);
            } else {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is oreo");
                BaseDataJobUtils.cancelConfigJobService(mContext, logger);
            }
            logger.writeToFile("BaseDataSDKAlarmsHandler", "cancelled Config Alarm");
        } catch (Exception e) {
            if (logger != null) {
                logger.writeToFile("BaseDataSDKAlarmsHandler",
                        "cancelling Config Alarm failed due to error - " + e.getMessage());
            }
            ZaprLogger.printException(e);
        }
    }

    /**
     * Cancels the one-shot broadcast from setDelayedRegistrationAlarm by matching its receiver,
     * action and request code 175. Errors are caught as well as exceptions, so no failure reaches
     * the caller.
     */
    public static void cancelDelayedRegistrationAlarm(Context mContext) {
        try {
            Intent intent = new Intent(mContext, BaseSDKBroadcastReceiver.class);
            intent.setAction("z.broadcast.action.DELAYED_REGISTRATION");
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext,
                    175, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (am != null) am.cancel(alarmIntent);
            ZaprLogger.info("BaseDataSDKAlarmsHandler",
                    "cancelling delayed registration alarm of Data SDK Service");
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
            ZaprLogger.error("BaseDataSDKAlarmsHandler",
                    "error while calling cancelDelayedSDKRegistrationAlarm due to - " + e
                            .getMessage());
        }
    }

    /**
     * Counterpart of setDelayedStartAlarm; it matches that alarm on receiver, action and request
     * code 150.
     */
    public static void cancelDelayedStartAlarm(Context mContext) {
        try {
            Intent intent = new Intent(mContext, BaseSDKBroadcastReceiver.class);
            intent.setAction("z.broadcast.action.DELAYED_START");
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext,
                    150, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (am != null) am.cancel(alarmIntent);
            ZaprLogger.info("BaseDataSDKAlarmsHandler",
                    "cancelling delayed alarm of Data SDK Service");
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
            ZaprLogger.error("BaseDataSDKAlarmsHandler",
                    "error while calling cancelDelayedStartServiceAlarm due to - " + e
                            .getMessage());
        }
    }

    /**
     * Cancels the 15-second alarm from setPriorityReceiverAlarm. It does nothing if either
     * argument is null, and it logs only when the AlarmManager was obtained.
     */
    public static void cancelPriorityReceiverAlarm(Context mContext, ZaprLogger logger) {
        if (mContext != null && logger != null) {
            try {
                Intent priorityIntent = new Intent(mContext, PriorityReceiver.class);
                priorityIntent
                        .setAction("z.service.action.PR_DATA_SDK_SERVICE_START");
                PendingIntent pi = PendingIntent.getBroadcast(mContext, 5, priorityIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pi);
                    logger.writeToFile("BaseDataSDKAlarmsHandler", "PriorityReceiver Alarm is cancelled");
                }
            } catch (Exception e) {
                ZaprLogger.error("BaseDataSDKAlarmsHandler",
                        "Error cancelling setPriorityReceiverAlarm Alarm due to - " + e.getMessage());
                ZaprLogger.printException(e);
            }
        }
    }

    /**
     * Cancels the periodic sync set by setSyncAlarm (request code 101), or the sync job on Oreo
     * and later. As with cancelConfigAlarm, a null logger means nothing is cancelled.
     */
    public static void cancelSyncAlarm(Context mContext, ZaprLogger logger) {
        try {
            logger.writeToFile("BaseDataSDKAlarmsHandler", "cancelling Sync Alarm");
            if (isPreOreo()) {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is lesser than oreo");
                Intent i = new Intent(mContext, SyncService.class);
                i.setAction("ACTION_SYNC");
                // Extras do not take part in PendingIntent matching, so the action and request
                // code are what identify the alarm to cancel.
                i.putExtra("SYNC_TYPE", 1);
                PendingIntent pi = PendingIntent.getService(mContext, 101, i, 0);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null) alarmManager.cancel(pi);
            } else {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is oreo");
                BaseDataJobUtils.cancelSyncJobService(mContext, logger);
            }
            logger.writeToFile("BaseDataSDKAlarmsHandler", "cancelled Sync Alarm");
        } catch (Exception e) {
            if (logger != null) {
                logger.writeToFile("BaseDataSDKAlarmsHandler",
                        "cancelling Sync Alarm failed due to error - " + e.getMessage());
            }
            ZaprLogger.printException(e);
        }
    }

    /**
     * Cancels the retry alarm from setSyncRetryAlarm, which uses request code 102, or the retry
     * job on Oreo and later; a non-null logger is required.
     */
    public static void cancelRegistrationRetryAlarm(Context mContext, ZaprLogger logger) {
        try {
            logger.writeToFile("BaseDataSDKAlarmsHandler", "cancelling Registration Retry Alarm");
            if (isPreOreo()) {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is lesser than oreo");
                Intent i = new Intent(mContext, SyncService.class);
                i.setAction("ACTION_SYNC_RETRY");
                i.putExtra("SYNC_TYPE", 0);
                PendingIntent pi = PendingIntent.getService(mContext, 102, i, 0);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null) alarmManager.cancel(pi);
                i.setAction("ACTION_SYNC_RETRY");
                i.putExtra("SYNC_TYPE", 1);
                pi = PendingIntent.getService(mContext, 102, i, 0);
                if (alarmManager != null) alarmManager.cancel(pi);
            } else {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is oreo");
                BaseDataJobUtils.cancelRetrySyncJobService(mContext, logger);
            }
            logger.writeToFile("BaseDataSDKAlarmsHandler", "cancelled Registration Retry Alarm");
        } catch (Exception e) {
            if (logger != null) {
                logger.writeToFile("BaseDataSDKAlarmsHandler",
                        "cancelling Registration Retry Alarm failed due to error - " + e
                                .getMessage());
            }
            ZaprLogger.printException(e);
        }
    }

    /**
     * Posts a one-shot broadcast to BaseSDKBroadcastReceiver 7000 ms from now. RTC_WAKEUP wakes
     * the device to deliver it, unlike the RTC alarms elsewhere in this class, which wait until
     * the device is awake.
     */
    public static void setDelayedStartAlarm(Context mContext) {
        try {
            Intent i = new Intent(mContext, BaseSDKBroadcastReceiver.class);
            i.setAction("z.broadcast.action.DELAYED_START");
            PendingIntent pi = PendingIntent.getBroadcast(mContext,
                    150, i,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (am != null) am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 7000,
                    pi);
            ZaprLogger.info("BaseDataSDKAlarmsHandler",
                    "Alarm set for delayed start of Data SDK Service");
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
            ZaprLogger.error("BaseDataSDKAlarmsHandler",
                    "error while setting ACTION_BASE_DELAYED_START in delayedStartSDKService method due to - " + e
                            .getMessage());
        }
    }

    /**
     * True below API 26. It decides between AlarmManager and BaseDataJobUtils in the config, sync
     * and retry methods.
     */
    public static boolean isPreOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Below Oreo, sets a repeating alarm whose first run is 3600000 ms (one hour) from now and
     * which then repeats every hour; otherwise it schedules the config job. Unlike the other
     * logger-taking methods, it accepts a null logger by checking before each write.
     */
    public static void setConfigAlarm(Context mContext, ZaprLogger logger) {
        try {
            ZaprLogger.verbose("BaseDataSDKAlarmsHandler", "setting Config Alarm");
            if (isPreOreo()) {
                ZaprLogger.verbose("BaseDataSDKAlarmsHandler", "Build version is lesser than Oreo");
                Intent i = new Intent(mContext, ConfigUpdateService.class);
                i.setAction("z.service.action.UPDATE_CONFIG");
                PendingIntent pi = PendingIntent.getService(mContext, 111, i, 0);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // RTC does not wake the device, so a run that falls due while the device
                    // sleeps is delivered at the next wake-up.
                    alarmManager.setRepeating(AlarmManager.RTC,
                            System.currentTimeMillis() + 3600000, 3600000, pi);
                    if (logger != null) {
                        logger.writeToFile("BaseDataSDKAlarmsHandler", "Config Alarm is set");
                    }
                }
            } else {
                ZaprLogger.verbose("BaseDataSDKAlarmsHandler", "Build version is more than Oreo");
                BaseDataJobUtils.scheduleConfigJobService(mContext, logger);
                if (logger != null) {
                    logger.writeToFile("BaseDataSDKAlarmsHandler", "ConfigJob is set");
                }
            }

        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
            if (logger != null)
                logger.writeToFile("BaseDataSDKAlarmsHandler",
                        "error while calling setConfigAlarm due to - " + e.getMessage());
        }
    }

    /**
     * Sets a single RTC broadcast to PriorityReceiver 15000 ms from now, using request code 5 to
     * match cancelPriorityReceiverAlarm. It is skipped entirely when the context or logger is
     * null.
     */
    public static void setPriorityReceiverAlarm(Context mContext, ZaprLogger logger) {
        if (mContext != null && logger != null) {
            try {
                Intent priorityIntent = new Intent(mContext, PriorityReceiver.class);
                priorityIntent.setAction("z.service.action.PR_DATA_SDK_SERVICE_START");
                PendingIntent pi = PendingIntent.getBroadcast(mContext, 5, priorityIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 15000L, pi);
                    logger.writeToFile("BaseDataSDKAlarmsHandler", "PriorityReceiver Alarm is set");
                }
            } catch (Exception e) {
                ZaprLogger.error("BaseDataSDKAlarmsHandler",
                        "Error setting setPriorityReceiverAlarm Alarm due to - " + e.getMessage());
                ZaprLogger.printException(e);
            }
        }
    }

    /**
     * delay is in milliseconds and serves as both the offset of the first run and the repeat
     * interval. ArielHandler passes sync_freq minutes times 60000, so the default of 360 gives
     * 21600000 ms, one sync every six hours. On Oreo and later, the job gets sync type 1 and the
     * same delay.
     */
    public static void setSyncAlarm(Context mContext, ZaprLogger logger, long delay) {
        try {
            logger.writeToFile("BaseDataSDKAlarmsHandler", "setting Sync Alarm");
            if (isPreOreo()) {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is lesser than oreo");
                Intent i = new Intent(mContext, SyncService.class);
                i.setAction("ACTION_SYNC");
                // We send Sync type as 1 for periodic sync and 0 for registration sync
                i.putExtra("SYNC_TYPE", 1);
                // Setting again with the same action and request code 101 replaces the existing
                // repeating alarm rather than adding a second one.
                PendingIntent pi = PendingIntent.getService(mContext, 101, i, 0);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null)
                    alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay,
                            delay, pi);
            } else {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is oreo");
                BaseDataJobUtils.scheduleSyncJobService(mContext, logger, 1, delay);
            }
            logger.writeToFile("BaseDataSDKAlarmsHandler", "Sync Alarm is set");
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
            if (logger != null)
                logger.writeToFile("BaseDataSDKAlarmsHandler",
                        "error while calling setSyncAlarm due to - " + e.getMessage());
        }
    }

    /**
     * Schedules a single retry delay milliseconds from now. type selects registration sync (0) or
     * periodic sync (1), and is passed in the SYNC_TYPE extra or to the job. A non-null logger is
     * required.
     */
    public static void setSyncRetryAlarm(Context mContext, ZaprLogger logger, long delay, int type) {
        try {
            // Normalises type to 0 or 1: 0 stays 0, and any other value, such as 5 or -1, becomes
            // 1.
            if (type == 0) {
                type = 0;
            } else {
                type = 1;
            }
            logger.writeToFile("BaseDataSDKAlarmsHandler",
                    "Setting Sync/Registration Retry Alarm. Type: " + type);
            if (isPreOreo()) {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is lesser than oreo");
                Intent i = new Intent(mContext, SyncService.class);
                i.setAction("ACTION_SYNC_RETRY");
                // We send Sync type as 1 for periodic sync and 0 for registration sync
                i.putExtra("SYNC_TYPE", type);
                // FLAG_UPDATE_CURRENT writes the new SYNC_TYPE into an existing matching
                // PendingIntent. Without it, a pending retry would keep its old extra, since
                // extras do not distinguish PendingIntents.
                PendingIntent pi = PendingIntent.getService(mContext, 102, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // Clears any pending retry before the new one-shot trigger time is set.
                    alarmManager.cancel(pi);
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pi);
                }
            } else {
                logger.writeToFile("BaseDataSDKAlarmsHandler", "Build version is Oreo+");
                // On Oreo and later, the current time is stored under
                // registration_retry_alarm_time before the job is scheduled.
                ConfigDbHelper db = ConfigDbHelper.getInstance(mContext);
                db.putLong("registration_retry_alarm_time",
                        System.currentTimeMillis());
                BaseDataJobUtils.scheduleRetrySyncJobService(mContext, logger, type, delay);
            }

            logger.writeToFile("BaseDataSDKAlarmsHandler",
                    "Sync/Registration Retry Alarm is set. Type: " + type);

        } catch (Error | Exception e) {
            ZaprLogger.printException(e);

            if (logger != null) {
                logger.writeToFile("BaseDataSDKAlarmsHandler",
                        "Error while setting sync/registration retry alarm : " + e.getMessage());
                ZaprLogger.printException(e);
            }
        }
    }

    /**
     * Schedules a one-shot broadcast 5000 ms from now, which cancelDelayedRegistrationAlarm finds
     * through request code 175.
     */
    public static void setDelayedRegistrationAlarm(Context mContext) {
        try {
            Intent intent = new Intent(mContext, BaseSDKBroadcastReceiver.class);
            intent.setAction("z.broadcast.action.DELAYED_REGISTRATION");
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext,
                    175, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // From API 19, set() may be deferred and batched by the system, so setExact is
                // used to keep the five-second delay; older versions treat set() as exact.
                if (Build.VERSION.SDK_INT >= 19) {
                    am.setExact(AlarmManager.RTC,
                            System.currentTimeMillis() + 5000,
                            alarmIntent);
                } else {
                    am.set(AlarmManager.RTC,
                            System.currentTimeMillis() + 5000,
                            alarmIntent);
                }
            }
            ZaprLogger.info("BaseDataSDKAlarmsHandler",
                    "Alarm set for delayed registration of Data SDK Service");
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
            ZaprLogger.error("BaseDataSDKAlarmsHandler",
                    "error while setting ACTION_BASE_DELAYED_REGISTRATION in startDelayedSDKRegistrationAlarm method due to - " + e
                            .getMessage());
        }
    }
}
