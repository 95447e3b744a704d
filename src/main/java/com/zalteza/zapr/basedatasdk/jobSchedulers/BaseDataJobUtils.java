/*
 * Schedules and cancels three JobScheduler jobs, each under a fixed ID: the sync job, a one-shot
 * retry of it, and an hourly config job. The sync and retry jobs both start SyncJobService and
 * carry the sync type as an int extra under SYNC_TYPE_KEY. The config job starts ConfigJobService
 * with no extras. Each schedule method first cancels the job under its own ID, so calling it again
 * replaces the earlier schedule. Every method only logs below API 26, even though each is
 * annotated for API 21.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import app.inappbrowser.ZaprLogger;

/**
 * Provides utility methods to Schedule/Cancel JobServices.
 * Methods provide no-op below Android 8.0 (API 26).
 */
public class BaseDataJobUtils {


    /**
     * The platform identifies each job by one of these IDs. Scheduling under an ID replaces the
     * job that held it, and each cancel method targets one ID, so the three values must stay
     * distinct.
     */
    private static final int SYNC_JOB_ID = 2360;
    private static final int RETRY_SYNC_JOB_ID = 2380;
    private static final int CONFIG_JOB_ID = 2370;
    /**
     * SyncJobService reads this key back at start to learn which sync to run.
     */
    public static final String SYNC_TYPE_KEY = "SYNC_TYPE";

    @TargetApi(21)
    public static void scheduleSyncJobService(Context context, ZaprLogger logger, int syncJobType, long delayTimeMilli) {
        ZaprLogger.verbose("BaseDataSDKJobUtils", "setSyncJobService started. SyncType: " + syncJobType + " TimeMillis: " + delayTimeMilli);
        // Work happens only on API 26 and above; below that the method just logs start and end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Clears the earlier sync job so the new type and interval take its place.
                jobScheduler.cancel(SYNC_JOB_ID);

                PersistableBundle extras = new PersistableBundle();
                extras.putInt(SYNC_TYPE_KEY, syncJobType);
                // The job needs any network connection and survives reboot, which the platform
                // accepts only when the app holds the boot-completed permission. When a run asks
                // to be rescheduled, it retries after 30 s, with the delay doubling each time.
                JobInfo.Builder jobBuilder = new JobInfo.Builder(SYNC_JOB_ID, new ComponentName(context, SyncJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .setExtras(extras)
                        .setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
                // registration (type 0) runs once, other sync types repeat
                if (syncJobType != 0) jobBuilder.setPeriodic(delayTimeMilli, 10 * 60 * 1000);
                // Type 0 has no period, latency or deadline, so it runs once as soon as a network
                // is up. For other types delayTimeMilli is the period, and the 10-minute flex lets
                // each run fall in the last 10 minutes of it; for example, 3,600,000 ms runs
                // between minute 50 and minute 60. Failures from schedule are not caught here and
                // reach the caller.
                jobScheduler.schedule(jobBuilder.build());
            }
        }
        ZaprLogger.verbose("BaseDataSDKJobUtils", "setSyncJobService ended");
    }

    @TargetApi(21)
    public static void scheduleRetrySyncJobService(Context context, ZaprLogger logger, int syncJobType, long delayTimeMilli) {
        ZaprLogger.verbose("BaseDataSDKJobUtils", "setRetrySyncJobService started. SyncType: " + syncJobType + " TimeMillis: " + delayTimeMilli);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // cancel any existing job and queue this at the required time
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // The retry job has its own ID, so it can be pending alongside the periodic sync
                // job. Cancelling first leaves at most one retry queued.
                jobScheduler.cancel(RETRY_SYNC_JOB_ID);

                PersistableBundle extras = new PersistableBundle();
                extras.putInt(SYNC_TYPE_KEY, syncJobType);
                // A one-shot job that runs no earlier than delayTimeMilli from now, once a network
                // is up. It carries the same sync-type extra, so SyncJobService treats it like the
                // periodic job.
                jobScheduler.schedule(new JobInfo.Builder(RETRY_SYNC_JOB_ID, new ComponentName(context, SyncJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(delayTimeMilli)
                        .setPersisted(true)
                        .setExtras(extras)
                        .setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                        .build());
            }
        }
        ZaprLogger.verbose("BaseDataSDKJobUtils", "setRetrySyncJobService ended");
    }

    @TargetApi(21)
    public static void cancelSyncJobService(Context context, ZaprLogger logger) {
        ZaprLogger.verbose("BaseDataSDKJobUtils", "cancelSyncJobService started");
        // Catches Error as well as Exception, so a failing cancel is only logged and never reaches
        // the caller.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) jobScheduler.cancel(SYNC_JOB_ID);
            }
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
        }
        ZaprLogger.verbose("BaseDataSDKJobUtils", "cancelSyncJobService ended");
    }

    @TargetApi(21)
    public static void cancelRetrySyncJobService(Context context, ZaprLogger logger) {
        ZaprLogger.verbose("BaseDataSDKJobUtils", "cancelRetrySyncJobService started");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) jobScheduler.cancel(RETRY_SYNC_JOB_ID);
            }
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
        }
        ZaprLogger.verbose("BaseDataSDKJobUtils", "cancelRetrySyncJobService ended");
    }

    @TargetApi(21)
    public static void scheduleConfigJobService(Context context, ZaprLogger logger) {
        ZaprLogger.verbose("BaseDataSDKJobUtils", "setSyncJobService started");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(CONFIG_JOB_ID);
                // Runs ConfigJobService every AlarmManager.INTERVAL_HOUR, within the last 10
                // minutes of each hour, persisted across reboot.
                jobScheduler.schedule(new JobInfo.Builder(CONFIG_JOB_ID, new ComponentName(context, ConfigJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(AlarmManager.INTERVAL_HOUR, 10 * 60 * 1000)
                        .setPersisted(true)
                        .build());
            }
        }
        ZaprLogger.verbose("BaseDataSDKJobUtils", "setSyncJobService ended");

    }


    @TargetApi(21)
    public static void cancelConfigJobService(Context context, ZaprLogger logger) {
        ZaprLogger.verbose("BaseDataSDKJobUtils", "cancelConfigJobService started");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) jobScheduler.cancel(CONFIG_JOB_ID);
            }
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
        }
        ZaprLogger.verbose("BaseDataSDKJobUtils", "cancelConfigJobService ended");
    }
}
