/*
 * Runs the SDK's background schedule through AlarmScheduler. initialStart sends a priority
 * broadcast and starts the config and sync triggers. stopService cancels the delayed start and
 * sync triggers, and destroy cancels the delayed registration, delayed start, config and sync
 * ones. The handler holds the application context, a logger and the ConfigDbHelper, which supplies
 * the priority and the sync frequency. initialStart, stopService and destroy do nothing when the
 * context or logger is null.
 */
package app.config;

import android.content.Context;

import app.inappbrowser.ZaprLogger;
import app.diagnostics.EventReporter;
import app.report.ReportData.ReportBuilder;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;

public class ArielHandler {

    private Context context;

    private ZaprLogger logger;

    private ConfigDbHelper database;

    /**
     * Stores the application context rather than the one passed in. The database is opened only
     * when that context is non-null, and initialStart reads from it.
     */
    public ArielHandler(Context context, ZaprLogger logger) {
        this.context = context.getApplicationContext();
        this.logger = logger;
        if (this.context != null)
            database = ConfigDbHelper.getInstance(this.context);
    }

    /**
     * Each cancel is wrapped in its own try block, so a Throwable from one does not skip the ones
     * after it.
     */
    public void destroy() {
        if (context == null || logger == null)
            return;
        ZaprLogger.verbose("ArielHandler", "Destroy called");

        try {
            AlarmScheduler.cancelDelayedRegistrationAlarm(context);
            ZaprLogger.info("ArielHandler", "Stopped Ariel Alarm");
        } catch (Throwable t) {
            ZaprLogger.printException(t);
        }

        try {
            AlarmScheduler.cancelDelayedStartAlarm(context);
            ZaprLogger.info("ArielHandler", "Stopped Ariel Alarm");
        } catch (Throwable t) {
            ZaprLogger.printException(t);
        }

        try {
            AlarmScheduler.cancelConfigAlarm(context, logger);
            ZaprLogger.info("ArielHandler", "Stopped Config update Alarm");
        } catch (Throwable t) {
            ZaprLogger.printException(t);
        }

        try {
            AlarmScheduler.cancelSyncAlarm(context, logger);
            ZaprLogger.info("ArielHandler", "Stopped sync Alarm");

        } catch (Throwable t) {
            ZaprLogger.printException(t);
        }
    }

    /**
     * Any exception is logged and sent to EventReporter as a report with the message
     * action_base_initial_start_crash.
     */
    public void initialStart() {
        if (context == null || logger == null)
            return;
        try {
            ZaprLogger.verbose("ArielHandler", "InitialStart called");
            // The priority comes from sdk_priority and defaults to 50000 when unset.
            PriorityReceiver
                    .sendPriorityBroadcast(database
                            .getInt("sdk_priority", 50000), context,
                            logger);
            scheduleConfigAlarm();
            // sync_freq defaults to 360 minutes, and 360 * 60 * 1000 = 21600000 ms is what
            // setSyncAlarm receives.
            long syncDuration = database
                    .getLong("sync_freq",
                            360L);
            // sync frequency is stored in minutes
            syncDuration = syncDuration * 60 * 1000;
            AlarmScheduler.setSyncAlarm(context, logger, syncDuration);
        } catch (Exception e) {
            ZaprLogger.error("ArielHandler", "Error in InitialStart");
            ZaprLogger.printException(e);
            if (context != null) {
                EventReporter mEventReporter = EventReporter.getInstance(context.getApplicationContext());
                ReportBuilder reportBuilder = new ReportBuilder();
                reportBuilder.setDeviceModel("base_data");
                reportBuilder.setMessage("action_base_initial_start_crash");
                if (mEventReporter != null) {
                    mEventReporter.reportException(e, reportBuilder);
                }
            }
        }
    }

    /**
     * There is no null check here; setConfigAlarm itself accepts a null logger and catches its own
     * failures.
     */
    public void scheduleConfigAlarm() {
        AlarmScheduler.setConfigAlarm(context, logger);
    }

    /**
     * Unlike destroy, this leaves the config and delayed registration alarms in place. On success
     * it reports a base_data_sdk_stop debug event; on failure it reports the caught Throwable
     * under the same message.
     */
    public void stopService() {
        try {
            if (context != null && logger != null) {
                //stop delayed start Ariel Alarm
                AlarmScheduler.cancelDelayedStartAlarm(context);
                ZaprLogger.info("ArielHandler", "StopService: Stopping Ariel Alarm");

                //stop Sync Alarm
                AlarmScheduler.cancelSyncAlarm(context, logger);
                ZaprLogger.info("ArielHandler", "StopService: Stopping Sync Alarm");

                EventReporter mEventReporter = EventReporter.getInstance(context);
                ReportBuilder reportBuilder = new ReportBuilder();
                reportBuilder.setDeviceModel("base_data");
                reportBuilder.setMessage("base_data_sdk_stop");
                if (mEventReporter != null)
                    mEventReporter.reportEvent(reportBuilder.buildDebug());

            }

        } catch (Throwable t) {
            if (context != null) {
                EventReporter mEventReporter = EventReporter.getInstance(context.getApplicationContext());
                ReportBuilder reportBuilder = new ReportBuilder();
                reportBuilder.setDeviceModel("base_data");
                reportBuilder.setMessage("base_data_sdk_stop");
                if (mEventReporter != null)
                    mEventReporter.reportException(t, reportBuilder);
            }
        }
    }
}
