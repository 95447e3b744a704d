package com.zalteza.zapr.basedatasdk.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.event.eventutils.CrashHandlerFactory;

import app.inappbrowser.ZaprLogger;
import app.diagnostics.EventReporter;
import app.report.ReportData.ReportBuilder;
import app.config.AlarmScheduler;
import sdk.util.BaseDataSDKUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Priority Receiver for Base Data SDK
 *
 */

public class PriorityReceiver extends BroadcastReceiver {

    private ExecutorService executor;
    /**
     * Thread utils to schedule background task
     *
     */
    private void runOnWorker(Runnable task) {
        // Creating single executor thread
        synchronized (this) {
            if (executor == null)
                executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(task);
    }

    private ZaprLogger logger;

    @SuppressLint("ApplySharedPref")
    private void clearPriorityPrefs(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "priority_prefs_packages",
                    Context.MODE_PRIVATE)
                    .edit();
            editor.clear();
            editor.commit();

            SharedPreferences.Editor timePrefs = context.getSharedPreferences(
                    "priority_prefs_time",
                    Context.MODE_PRIVATE)
                    .edit();
            timePrefs.clear();
            timePrefs.commit();
        }
    }

    /**
     * @return : true means this app has higher priority over other and vice versa
     */
    public static boolean hasHigherPriority(String app1Package, int app1Priority, String app2Package, int app2Priority) {
        if (app1Priority > app2Priority)
            return true;

        if (app1Priority < app2Priority)
            return false;
        if (app1Package.compareTo(app2Package) < 0)
            return false;

        return true;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null || intent == null || intent.getAction() == null)
                return;

            runOnWorker(new PriorityTask(context.getApplicationContext(), intent));
        } catch (Exception | Error e) {
            ZaprLogger.error("PriorityReceiver", "Error in onReceive");
            ZaprLogger.printException(e);
        }
    }

    private List<Bundle> loadPriorities(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("priority_prefs_packages", Context.MODE_PRIVATE);
            Map<String, ?> map = prefs.getAll();
            if (map != null && map.size() > 0)
            {
                List<Bundle> res = new ArrayList<>();
                Set<String> keys = map.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String packageName = iterator.next();
                    int priority = prefs.getInt(packageName, 0);
                    Bundle bundle = new Bundle();
                    bundle.putString("packageName", packageName);
                    bundle.putInt("priority", priority);
                    res.add(bundle);
                }
                return res;
            }
        }
        return null;
    }

    @SuppressLint("ApplySharedPref")
    private synchronized void savePriority(Context context, String packageName, int priority) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            SharedPreferences.Editor editor = context.getSharedPreferences("priority_prefs_packages",
                    Context.MODE_PRIVATE).edit();
            editor.putInt(packageName, priority);
            editor.commit();
        }
    }

    class PriorityTask implements Runnable {

        private Context context;
        private Intent intent;

        public PriorityTask(Context context, Intent intent) {
            this.context = context.getApplicationContext();
            this.intent = intent;
            logger = new ZaprLogger(this.context, "priority");
        }

        @Override
        public void run() {

            try {
                if (context == null || intent == null)
                    return;
                ZaprLogger logger = new ZaprLogger(context, "priority");

                ConfigDbHelper db = ConfigDbHelper.getInstance(context);
                String logLevel = db.getString("log_level", "none");
                if (!TextUtils.isEmpty(logLevel) && logLevel.equals(ZaprLogger.LogLevel.debug.name()) ||
                        logLevel.equals(ZaprLogger.LogLevel.verbose.name())) {
                    ZaprLogger.setLogLevel(ZaprLogger.parseLogLevel(logLevel));
                    ZaprLogger.logToFile = true;
                }

                // Load logging config
                ZaprLogger.loadLogConfig(context.getApplicationContext());

                boolean isSDKAlive = db.getBoolean("is_sdk_alive", false);

                if (isSDKAlive && "com.zalteza.zaprSdkBase.PRIORITY_ACTION".equals(intent.getAction())) {

                    if (isSDKAlive && context != null && context.getApplicationContext() != null ) {
                        Thread.setDefaultUncaughtExceptionHandler(CrashHandlerFactory.createHandler(context));
                    }

                    if (context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                        String packageName = intent.getStringExtra("PackageName");
                        int priority = intent.getIntExtra("Priority", 0);

                        logger.writeToFile("PriorityReceiver", "PriorityBroadcast received from: " +
                                " Package: " + packageName + "  Priority: " + priority +
                                "  SdkVer: " + intent.getIntExtra("SdkVersion", 0));

                        boolean isOptedIn = db.getBoolean("is_user_opted_in", true);
                        boolean stopService = db.getBoolean("stop_service", false);
                        boolean isDeviceRegistered = db.getBoolean("registered", false);
                        int sdkPriority = db.getInt("sdk_priority", 50000);

                        logger.writeToFile("PriorityReceiver", "Current app: " +
                                "  Priority: " + sdkPriority + "  Package: " + context.getPackageName() + "  SdkVer: 118");

                        if (isDeviceRegistered && !stopService && isOptedIn) {

                            SharedPreferences timePrefs = context.getSharedPreferences("priority_prefs_time",
                                    Context.MODE_PRIVATE);

                            //check if more than 15 seconds has passed since the alarm was set last, read it from the preference
                            boolean isMoreThan15Seconds = (timePrefs.getLong("alarm_set_timestamp", 0L) + 15000L) < System.currentTimeMillis();

                            if (TextUtils.equals(packageName, context.getPackageName())) {
                                //it means same package's broadcast has received
                                // check if time has passed of 15 seconds -> then, set the alarm again
                                if (isMoreThan15Seconds) {

                                    AlarmScheduler.setPriorityReceiverAlarm(context, logger);
                                    SharedPreferences.Editor timeEditor = timePrefs.edit();
                                    timeEditor.putLong("alarm_set_timestamp", System.currentTimeMillis());
                                    timeEditor.commit();
                                    logger.writeToFile("PriorityReceiver", "Alarm set for PriorityReceiver as broadcast is received from same app");
                                } else
                                    logger.writeToFile("PriorityReceiver", "Alarm is set already for PriorityReceiver");
                            } else {
                                //broadcast from another app -> save it and compare
                                savePriority(context, packageName, priority);

                                // compare with sdkpriority
                                boolean higherPriority = hasHigherPriority(context.getPackageName(), sdkPriority, packageName, priority);

                                if (higherPriority) {
                                    logger.writeToFile("PriorityReceiver", "App have HIGHER priority than other app:" + packageName + " Priority:" + priority);
                                    sendPriorityBroadcast(sdkPriority, context, logger);
                                } else {    //stop this service
                                    logger.writeToFile("PriorityReceiver", "App have LOWER priority than other app:" + packageName + " Priority:" + priority);
                                    // cancel the alarm
                                    AlarmScheduler.cancelPriorityReceiverAlarm(context, logger);
                                    stopServiceAndClear(context, logger);
                                }
                            }
                        }
                    } else {
                        stopServiceAndClear(context, logger);
                        logger.writeToFile("PriorityReceiver", "Priority broadcast ignored as Audio permission is not granted");
                    }
                } else if (isSDKAlive && "z.service.action.PR_DATA_SDK_SERVICE_START".equals(intent.getAction())) {
                    //priority receiver alarm triggered
                    try {

                        logger.writeToFile("PriorityReceiver", "PriorityBroadcast alarm triggered");
                        List<Bundle> packageList = loadPriorities(context);
                        boolean isOptedIn = db.getBoolean("is_user_opted_in", true);
                        boolean stopService = db.getBoolean("stop_service", false);
                        boolean isDeviceRegistered = db.getBoolean("registered", false);
                        int sdkPriority = db.getInt("sdk_priority", 50000);
                        String currentPackage = context.getPackageName();

                        boolean shouldStartService = (isOptedIn && isDeviceRegistered && !stopService);
                        if (packageList != null && packageList.size() > 0) {
                            for (Bundle currentTuple : packageList) {
                                if (!hasHigherPriority(currentPackage, sdkPriority,
                                        currentTuple.getString("packageName", ""),
                                        currentTuple.getInt("priority", 0))) {
                                    logger.writeToFile("PriorityReceiver", "App have lower priority than other app: " +
                                            currentTuple.getString("packageName", "") + " Priority: " + currentTuple.getInt("priority", 0));
                                    shouldStartService = false;
                                    break;
                                }
                            }
                        }
                        clearPriorityPrefs(context);
                        if (shouldStartService) {

                            // tell the base data SDK to start
                            Intent intentS = new Intent("z.broadcast.action.START");
                            intentS.setAction("z.broadcast.action.START");
                            BaseDataSDKUtility.sendPackageBroadcast(context, intentS);
                            logger.writeToFile("PriorityReceiver", "Sending base action broadcast to start data sdk.");
                            // Report Event
                            EventReporter eventReporter = EventReporter.getInstance(context);
                            ReportBuilder builder = new ReportBuilder();
                            builder.setDeviceModel("base_data");
                            builder.setMessage("action_start");
                            if(eventReporter != null)
                                eventReporter.reportEvent(builder.buildDebug());

                        } else {
                            //send a stop intent to all
                            sendDestroyBroadcast(context, logger);
                        }

                    } catch (Exception | Error e) {
                        logger.writeToFile("PriorityReceiver", "Error while starting Data SDK Service from Priority Broadcast alarm trigger");
                        ZaprLogger.printException(e);
                    }
                }
            } catch (Throwable t) {
                logger.writeToFile("PriorityReceiver", "Error starting Data SDK Service from Priority Broadcast alarm trigger");
                ZaprLogger.error("PriorityReceiver", "Error starting Data SDK Service from Priority Broadcast");
                ZaprLogger.printException(t);
            }
        }
    }

    private static void sendDestroyBroadcast(Context context, ZaprLogger logger) {
        Intent intentD = new Intent("z.broadcast.action.ACTION_LOW_PRIORITY_OR_NO_PERM");
        intentD.setAction("z.broadcast.action.ACTION_LOW_PRIORITY_OR_NO_PERM");
        BaseDataSDKUtility.sendPackageBroadcast(context.getApplicationContext(), intentD);
        logger.writeToFile("PriorityReceiver", "Sending base action broadcast to destroy Service.");

        // Report Event
        EventReporter eventReporter = EventReporter.getInstance(context.getApplicationContext());
        ReportBuilder builder = new ReportBuilder();
        builder.setDeviceModel("base_data");
        builder.setMessage("action_destroy");
        if(eventReporter != null)
            eventReporter.reportEvent(builder.buildDebug());
    }

    private void stopServiceAndClear(Context context, ZaprLogger logger) {
        sendDestroyBroadcast(context, logger);
        clearPriorityPrefs(context);
    }

    public static void sendPriorityBroadcast(int sdkPriority, Context context, ZaprLogger logger) {
        try {
            Intent intent1 = new Intent("com.zalteza.zaprSdkBase.PRIORITY_ACTION");
            intent1.putExtra("Priority", sdkPriority);
            intent1.putExtra("SdkVersion", 118);
            intent1.putExtra("PackageName", context.getPackageName());
            //send explicit broadcast intent if Build version is 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                logger.writeToFile("PriorityReceiver", "Sending explicit priority broadcast. Build version is Oreo+");
                BaseDataSDKUtility.sendBroadcast(context, intent1);
            } else {
                logger.writeToFile("PriorityReceiver", "Sending implicit priority broadcast. Build version less than Oreo.");
                context.sendBroadcast(intent1);
            }
        } catch (Exception e) {
            ZaprLogger.error("PriorityReceiver", "Error while sending priority broadcast");
            ZaprLogger.printException(e);
        }
    }


}
