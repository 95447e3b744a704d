package com.zalteza.zapr.basedatasdk.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataJobUtils;
import com.zalteza.zapr.basedatasdk.jobSchedulers.ConfigJobService;
import com.zalteza.zapr.basedatasdk.jobSchedulers.SyncJobService;
import com.zalteza.zapr.basedatasdk.services.ConfigUpdateService;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basesdk.event.eventutils.CrashHandlerFactory;

import app.inappbrowser.ZaprLogger;
import app.diagnostics.EventReporter;
import app.report.ReportData.ReportBuilder;
import app.config.AlarmScheduler;
import app.config.ConfigHandler;
import app.config.ArielHandler;
import sdk.util.BaseDataSDKUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseSDKBroadcastReceiver extends BroadcastReceiver {
    private ExecutorService executor;
    private ZaprLogger logger;

    /**
     * A single lazily created thread runs the tasks of this instance one after another. The
     * synchronized block keeps two callers from each creating an executor.
     */
    protected void runOnWorker(Runnable task) {
        // Creating single executor thread
        synchronized (this) {
            if (executor == null)
                executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(task);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An intent without an action is dropped before any work is queued.
            if (intent == null || TextUtils.isEmpty(intent.getAction()))
                return;

            // The application context is passed because the task runs after onReceive has
            // returned.
            runOnWorker(new BroadcastTask(context.getApplicationContext(), intent));

        } catch (Exception e) {
            ZaprLogger.printException(e);
            ZaprLogger.error("BaseSDKBroadcastReceiver", "Error while receiving broadcast");

        }
    }

    /**
     * Schedules one sync of type 1 about five minutes from now. Before Oreo an RTC alarm fires at
     * now + 300000 ms through PendingIntent request code 101, and RTC does not wake the device. On
     * Oreo and later, job 2222 runs on any network between five and ten minutes from now.
     */
    private void scheduleSyncOneTime(Context context, ZaprLogger logger) {
        logger.writeToFile("BaseSDKBroadcastReceiver", "triggerSyncActionOneTime");
        if (AlarmScheduler.isPreOreo()) {
            Intent intent = new Intent(context, SyncService.class);
            intent.setAction("ACTION_SYNC");
            intent.putExtra("SYNC_TYPE", 1);
            PendingIntent pi = PendingIntent.getService(context, 101, intent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null)
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 300000L, pi);

        } else {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Cancelling job 2222 first means at most one such job is pending, and its window
                // restarts from now.
                jobScheduler.cancel(2222);
                int networkType = JobInfo.NETWORK_TYPE_ANY;
                PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putInt("SYNC_TYPE", 1);
                JobInfo jobInfo = new JobInfo.Builder(2222, new ComponentName(context, SyncJobService.class))
                        .setRequiredNetworkType(networkType)
                        .setMinimumLatency(300000L)
                        .setOverrideDeadline(600000L)
                        .setExtras(persistableBundle)
                        .build();
                jobScheduler.schedule(jobInfo);
            }
        }
    }


    /**
     * Runs the config update right away through ConfigHandler; nothing here delays it.
     */
    private void scheduleConfigOneTime(Context context, ZaprLogger logger) {

        logger.writeToFile("BaseSDKBroadcastReceiver", "triggerConfigActionOneTime");
        ConfigHandler configHandler = ConfigHandler.getInstance(context);
        configHandler.handleActionUpdateConfig();


    }


    class BroadcastTask implements Runnable {

        private Context context;
        private Intent intent;


        public BroadcastTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;

            try {
                if (context == null || intent == null) {
                    return;
                }
                // This assigns the shared logger field; helper methods receive it as a parameter.
                logger = new ZaprLogger(context, "init");
                if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                    logger.writeToFile("BaseSDKBroadcastReceiver", "Received Broadcast: " + intent.getAction());
                }
                // Defaults are chosen so that an empty database means not alive and not
                // registered, while opt-in defaults to true.
                ConfigDbHelper db = ConfigDbHelper.getInstance(context);
                boolean isSDKAlive = db.getBoolean("is_sdk_alive", false);
                boolean isDeviceRegistered = db.getBoolean("registered", false);
                boolean isOptedIn = db.getBoolean("is_user_opted_in", true);
                boolean stopService = db.getBoolean("stop_service", false);

                if (isSDKAlive && context != null && context != null) {
                    // This replaces the process-wide default handler, and only when the SDK is
                    // alive.
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandlerFactory.createHandler(context));
                }

                // Delayed registration is handled before any flag is checked, so it runs even when
                // the SDK is not alive or not registered. It requests a sync of type 0 and
                // returns, so none of the branches below run for this action.
                if ((intent.getAction() != null) && ("z.broadcast.action.DELAYED_REGISTRATION".equals(intent.getAction()))) {

                    logger.writeToFile("BaseSDKBroadcastReceiver", "Broadcast: ACTION_DELAYED_REGISTRATION");

                    if (currentapiVersion < android.os.Build.VERSION_CODES.O) {
                        SyncService.requestSync(context, 0);
                    } else {//build is Oreo or higher i.e. 26+
                        BaseDataJobUtils.scheduleSyncJobService(context, logger, 0, 0);
                    }

                    return;
                }
                // A delayed start with the SDK alive and registered always runs the config update,
                // even when the user has opted out or stop_service is set. The periodic config
                // alarm or job is scheduled only when the matching service is not already running.
                if (isSDKAlive && isDeviceRegistered) {
                    if (intent.getAction() != null) {
                        if ("z.broadcast.action.DELAYED_START".equals(intent.getAction())) {

                            scheduleConfigOneTime(context, logger);

                            if (AlarmScheduler.isPreOreo() && !BaseDataSDKUtility.isServiceRunning(context, ConfigUpdateService.class)) {
                                AlarmScheduler.setConfigAlarm(context, logger);//pre-oreo
                            } else if (!AlarmScheduler.isPreOreo() && !BaseDataSDKUtility.isServiceRunning(context, ConfigJobService.class)) {
                                BaseDataJobUtils.scheduleConfigJobService(context, logger);
                            }
                        }
                    }
                }


                if (isSDKAlive && isDeviceRegistered && isOptedIn && !stopService) {

                    String logLevel = db.getString("log_level", "none");
                    if (!TextUtils.isEmpty(logLevel) && logLevel.equals(ZaprLogger.LogLevel.debug.name()) ||
                            logLevel.equals(ZaprLogger.LogLevel.verbose.name())) {
                        ZaprLogger.setLogLevel(ZaprLogger.parseLogLevel(logLevel));
                        ZaprLogger.logToFile = true;
                    }

                    // Load logging config
                    ZaprLogger.loadLogConfig(context);
                    // Map the broadcast action to a handler code
                    int action = -1;
                    // Actions not listed here keep the code -1 and fall through to the default
                    // case with no effect.
                    if (intent.getAction() != null) {
                        switch (intent.getAction()) {
                            case "z.broadcast.action.DELAYED_START":
                                action = 0;
                                break;
                            case Intent.ACTION_BOOT_COMPLETED:
                                action = 2;
                                break;
                            case "z.broadcast.action.INITIAL_START":
                                action = 1;
                                break;
                            case Intent.ACTION_POWER_CONNECTED:
                                action = 3;
                                break;
                            case Intent.ACTION_PACKAGE_REPLACED:
                                action = 4;
                                break;
                            case Intent.ACTION_MY_PACKAGE_REPLACED:
                                action = 5;
                                break;
                        }
                        switch (action) {
                            case 0: {
                                logger.writeToFile("BaseSDKBroadcastReceiver", "Broadcast: ACTION_BASE_DELAYED_START");
                                // Delayed start also queues a one-time sync; its config work was
                                // already done in the block above.
                                scheduleSyncOneTime(context, logger);
                                ArielHandler startHandler = new ArielHandler(context, logger);
                                startHandler.initialStart();
                                break;
                            }
                            case 1:
                            case 2: {
                                logger.writeToFile("BaseSDKBroadcastReceiver", "Broadcast: ACTION_INITIAL_START / ACTION_BOOTUP");
                                ArielHandler startHandler = new ArielHandler(context, logger);
                                startHandler.initialStart();
                                break;
                            }
                            case 3: {
                                //getting the sync interval freq
                                logger.writeToFile("BaseSDKBroadcastReceiver", "Broadcast: ACTION_POWER_CONNECTED");
                                if (currentapiVersion < android.os.Build.VERSION_CODES.O) {
                                    Intent intent = new Intent(context, SyncService.class);
                                    intent.setAction("ACTION_SYNC");
                                    intent.putExtra("SYNC_TYPE", 1);
                                    context.startService(intent);

                                } else { //build is Oreo or higher i.e. 26+
                                    // Sync frequency is stored in minutes. The default 360 gives
                                    // 360 * 60 * 1000 = 21,600,000 ms, which is six hours.
                                    long freqInMillis = db.getLong("sync_freq", 360L);
                                    freqInMillis = freqInMillis * 60 * 1000;
                                    AlarmScheduler.setSyncAlarm(context, logger, freqInMillis);

                                }
                                break;
                            }
                            case 4:
                            case 5:
                                logger.writeToFile("BaseSDKBroadcastReceiver", "Broadcast: ACTION_PACKAGE_REPLACED / ACTION_MY_PACKAGE_REPLACED");

                                if (currentapiVersion < android.os.Build.VERSION_CODES.O)
                                    SyncService.requestSync(context, 1);
                                else// if build version is 26+
                                    BaseDataJobUtils.scheduleSyncJobService(context, logger, 1, 21600000L);

                                break;

                            default:
                                break;
                        }
                    }
                } else if (isSDKAlive && !isDeviceRegistered && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

                    logger.writeToFile("BaseSDKBroadcastReceiver", "Broadcast: ACTION_BOOTUP. Starting registration");
                    if (currentapiVersion < android.os.Build.VERSION_CODES.O) {
                        SyncService.requestSync(context, 0);
                    } else { //build is Oreo or higher i.e. 26+
                        BaseDataJobUtils.scheduleSyncJobService(context, logger, 0, 0);
                    }
                } else {
                    logger.writeToFile("BaseSDKBroadcastReceiver", "Flag statuses are as follows. \n " +
                            "isSDKAlive: " + isSDKAlive +
                            "\n isDeviceRegistered: " + isDeviceRegistered +
                            "\n isOptedIn: " + isOptedIn +
                            "\n stopService: " + stopService);
                    // When the SDK is alive and registered but opted out or stopped, only the
                    // config alarm is kept.
                    if (isSDKAlive && isDeviceRegistered && (!isOptedIn || stopService)) {
                        ArielHandler startHandler = new ArielHandler(context, logger);
                        startHandler.scheduleConfigAlarm();
                        logger.writeToFile("BaseSDKBroadcastReceiver", "initialising the config call." +
                                "Since user has opted out or received stop service flag is true");
                    }
                }
            } catch (Throwable t) {

                // Report event
                EventReporter eventhandler = EventReporter.getInstance(context.getApplicationContext());
                // Any Throwable from the task is reported with fixed base_data tags.
                ReportBuilder builder = new ReportBuilder();
                builder.setDeviceModel("base_data");
                builder.setMessage("action_base_broadcast_crash");
                if (eventhandler != null)
                    eventhandler.reportException(t, builder);
                logger.writeToFile("BaseSDKBroadcastReceiver", "Error in StartServiceReciever");
                ZaprLogger.error("BaseSDKBroadcastReceiver", "Error in StartServiceReciever");
                ZaprLogger.printException(t);
            }
        }

    }
}
