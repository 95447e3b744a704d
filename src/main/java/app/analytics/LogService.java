package app.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Below API 24, started by the one-shot alarm of AnalyticsReporter.scheduleLogService: registers
 * the user if needed, uploads the log and sets the next alarm. AppJobService does this from 24 on.
 */
public class LogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Logger.log("LogService Started---");
            DataStore.getInstance().load(AgentConfig.getInstance());
            if (AnalyticsReporter.isNetworkConnected(getApplicationContext())) {
                TransactionService service = TransactionService.getInstance(getApplicationContext(), 30);
                if (android.text.TextUtils.isEmpty(AgentConfig.getInstance().userId)) {
                    service.handleAction("com.pepper.android.ACTION_REGISTER_USER");
                }
                service.handleAction("com.pepper.android.ACTION_UPLOAD_LOG");
            }
            AnalyticsReporter.scheduleLogService(getApplicationContext());
        } catch (Exception e) {
            Logger.logException("Exception thrown from LogService--", e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
