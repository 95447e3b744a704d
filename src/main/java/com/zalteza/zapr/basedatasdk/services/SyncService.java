package com.zalteza.zapr.basedatasdk.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;

import app.config.AlarmScheduler;
import app.config.SyncServerHandler;
import app.inappbrowser.ZaprLogger;

/**
 * Below Android O, runs registration (SYNC_TYPE 0) or a sync (1) for the ACTION_SYNC and
 * ACTION_SYNC_RETRY intents that the alarms start; SyncJobService does this from O on.
 */
public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    /**
     * A failure to start the service is logged, not thrown, so callers need no handling.
     */
    public static void requestSync(Context context, int syncType) {
        try {
            Intent intent = new Intent(context, SyncService.class);
            intent.setAction("ACTION_SYNC");
            intent.putExtra("SYNC_TYPE", syncType);
            context.startService(intent);
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the two alarm actions are handled; anything else is dropped.
        if (intent == null || !("ACTION_SYNC".equals(intent.getAction()) || "ACTION_SYNC_RETRY".equals(intent.getAction()))) {
            return;
        }
        final Context context = getApplicationContext();
        final ZaprLogger logger = new ZaprLogger(context, "sync");
        // A missing extra defaults to 1, a sync, not a registration.
        int syncType = intent.getIntExtra("SYNC_TYPE", 1);
        new SyncServerHandler(context, new SyncServerHandler.SyncServerListener() {
            @Override
            public void onSuccess(int response, String message, int syncCallsType) {
                // Alarms change only once the "registered" flag is stored. A success without it
                // leaves the retry alarm in place.
                if (ConfigDbHelper.getInstance(context).getBoolean("registered", false)) {
                    AlarmScheduler.cancelRegistrationRetryAlarm(context, logger);
                    // The delayed start alarm is set only after a registration (type 0).
                    if (syncCallsType == 0) AlarmScheduler.setDelayedStartAlarm(context);
                }
            }

            @Override
            public void onFailure(int error, String message, int syncCallsType) {
                // Retries the same call type in 30 minutes (30 × 60 × 1000 = 1,800,000 ms).
                AlarmScheduler.setSyncRetryAlarm(context, logger, 30 * 60 * 1000, syncCallsType);
            }
        }, syncType).startSync(context, syncType);
    }
}
