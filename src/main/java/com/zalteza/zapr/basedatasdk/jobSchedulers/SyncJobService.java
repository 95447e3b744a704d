/*
 * Runs the sync and retry-sync jobs scheduled by BaseDataJobUtils. It reads the sync type from the
 * job extras, then on a background task either skips the run or starts a SyncServerHandler with
 * syncCallback. The run is skipped when it falls before the stored retry alarm time plus one
 * minute. On success, and only when the "registered" flag is set, the callback cancels the
 * registration retry alarm and either arms the delayed start alarm (type 0) or reports a success
 * event. On failure it sets a 30-minute retry alarm for types 0 and 1 and reports a failure event.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.event.eventutils.CrashHandlerFactory;

import app.config.AlarmScheduler;
import app.config.SyncServerHandler;
import app.inappbrowser.ZaprLogger;
import app.diagnostics.EventReporter;
import app.report.ReportData;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SyncJobService extends JobService {
    private Context appContext;
    private ZaprLogger logger;
    /**
     * -1 means no type was read. onStartJob overwrites it from the extras, and getInt yields 0 for
     * a missing key, so whenever params are present the -1 check in the background task no longer
     * skips work.
     */
    private int syncType = -1;

    /**
     * Passed to each SyncServerHandler; it relies on the appContext and logger set in onStartJob.
     */
    private SyncServerHandler.SyncServerListener syncCallback = new SyncServerHandler.SyncServerListener() {
        @Override
        public void onSuccess(int response, String message, int syncCallsType) {
            try {
                ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(appContext);
                // Recreates the logger if it is null, so the file logging below has one.
                if (logger == null) logger = new ZaprLogger(appContext, "sync");

                // Nothing happens on success unless the stored "registered" flag is true; any
                // exception in this block is logged and swallowed.
                if (configDbHelper.getBoolean("registered", false)) {
                    if (syncCallsType == 0) {
                        // Here and below, file logging happens only at verbose or debug log level.
                        if ((logger != null) && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose
                                || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug))
                            logger.writeToFile("SyncJobService", "Cancelling Registration Retry Alarm.");
                        AlarmScheduler.cancelRegistrationRetryAlarm(appContext, logger);

                        if ((logger != null) && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose
                                || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug))
                            logger.writeToFile("SyncJobService", "Registration Successful. Starting Data DK Service");
                        AlarmScheduler.setDelayedStartAlarm(appContext);

                    } else {
                        if ((logger != null) && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose
                                || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug))
                            logger.writeToFile("SyncJobService", "Sync call Successful");

                        if ((logger != null) && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose
                                || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug))
                            logger.writeToFile("SyncJobService", "Cancelling Sync Retry Alarm.");
                        // Non-registration syncs cancel the same registration retry alarm as type
                        // 0.
                        AlarmScheduler.cancelRegistrationRetryAlarm(appContext, logger);

                        EventReporter eventReporter = EventReporter.getInstance(getApplicationContext());
                        ReportData.ReportBuilder reportBuilder = new ReportData.ReportBuilder();
                        reportBuilder.setDeviceModel("base_data");
                        reportBuilder.setMessage("sync_server_call_successful");
                        // The report is skipped when no EventReporter instance is available.
                        if (eventReporter != null) eventReporter.reportEvent(reportBuilder.buildDebug());
                    }
                }
            } catch (Exception e) {
                ZaprLogger.error("SyncJobService", "SyncJobService: Error while receiving SyncServerHandler success callback");
                ZaprLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int error, String message, int syncCallsType) {
            // Only types 0 and 1 get a retry alarm, passing 30 minutes (1,800,000 ms) and the same
            // type; any other type only reports the failure.
            if (syncCallsType == 0) {
                if ((logger != null) && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose
                        || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug))
                    logger.writeToFile("SyncJobService", "SyncJobService: Registration Failed. Setting Registration Retry Alarm.");
                AlarmScheduler.setSyncRetryAlarm(appContext, logger, 30 * 60 * 1000, 0);
            } else if (syncCallsType == 1) {
                if ((logger != null) && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose
                        || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug))
                    logger.writeToFile("SyncJobService", "SyncJobService: Sync call Failed. Setting Sync Retry Alarm.");
                AlarmScheduler.setSyncRetryAlarm(appContext, logger, 30 * 60 * 1000, 1);
            }

            EventReporter eventReporter = EventReporter.getInstance(getApplicationContext());
            ReportData.ReportBuilder reportBuilder = new ReportData.ReportBuilder();
            reportBuilder.setDeviceModel("base_data");
            // Type 0 is reported as a registration failure; every other type is reported as a sync
            // failure.
            reportBuilder.setMessage((syncCallsType == 0) ? "user_sync_registration_unsuccessful" : "sync_server_call_unsuccessful");
            if (eventReporter != null) eventReporter.reportEvent(reportBuilder.buildDebug());
        }
    };

    @Override
    public boolean onStartJob(final JobParameters params) {
        appContext = getApplicationContext();
        if (appContext != null) {
            // Replaces the process-wide default handler for uncaught exceptions, not just this
            // thread's.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandlerFactory.getExceptionHandler(appContext));
        }
        ZaprLogger.info("SyncJobService", "SyncJobService started");
        logger =  new ZaprLogger(appContext, "sync");
        if (params != null) syncType = params.getExtras().getInt(BaseDataJobUtils.SYNC_TYPE_KEY);
        // A final copy of the type, so the background task uses the value read here.
        final int jobSyncType = syncType;

        if ((logger != null) && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose
                || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug))
            logger.writeToFile("SyncJobService", "SyncJobService: Starting SyncHandler. SyncType: "+syncType);

        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... Param) {
                if (jobSyncType != -1) {
                    ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(appContext);
                    // a run within one minute of the stored retry alarm time is skipped
                    long timeStamp = configDbHelper.getLong("registration_retry_alarm_time", 0) + (1 * 60 * 1000);
                    long currTime = System.currentTimeMillis();
                    // Example: a stored time of 10:00:00 plus one minute gives 10:01:00, so a run
                    // at 10:00:30 is skipped and the stored time deleted, letting the next run
                    // proceed. With nothing stored the sum is 60,000 ms, always earlier than now,
                    // so sync runs.
                    if (timeStamp > currTime) {
                        if ((logger != null) && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose
                                || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug))
                            logger.writeToFile("SyncJobService",
                                    "Immediate execution of Registration/Sync Retry Job Service ignored");
                        configDbHelper.deleteValue("registration_retry_alarm_time");
                        return null;
                    } else {
                        // The handler reports back through syncCallback, which decides the alarms
                        // and events.
                        SyncServerHandler sync = new SyncServerHandler(appContext, syncCallback, jobSyncType);
                        sync.startSync(appContext, jobSyncType);
                    }
                }
                // Reset only after a run that was not skipped; the skip branch returns before
                // reaching this.
                syncType = -1;
                return null;
            }

            protected void onPostExecute(final Void param) {
                super.onPostExecute(param);
                // Runs on the main thread after doInBackground returns; false asks the platform
                // not to reschedule.
                jobFinished(params, false);
            }
        }.execute();
        // Keeps the job open until jobFinished above.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // True asks the platform to reschedule a stopped job, using the 30-second exponential
        // backoff set when it was scheduled.
        return true;
    }
}
