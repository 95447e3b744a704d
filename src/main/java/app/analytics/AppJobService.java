/*
 * Scheduled job that reloads persisted config and, when the network is up, starts background
 * threads that post actions to TransactionService. With no user id it requests registration and a
 * log upload; otherwise it requests only a log upload.
 */
package app.analytics;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.text.TextUtils;

public class AppJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        try {
            Logger.log("AppJobService Started---");

            DataStore.getInstance().load(AgentConfig.getInstance());
            if (AnalyticsReporter.isNetworkConnected(AgentConfig.getInstance().context)) {
                if (android.text.TextUtils.isEmpty(AgentConfig.getInstance().userId)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The second argument sets the referrer wait only if this call creates
                            // the TransactionService; an existing instance keeps its original
                            // delay.
                            TransactionService.getInstance(getApplicationContext(), 20).handleAction("com.pepper.android.ACTION_REGISTER_USER");
                        }
                    }).start();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransactionService.getInstance(getApplicationContext(), 60).handleAction("com.pepper.android.ACTION_UPLOAD_LOG");
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransactionService.getInstance(getApplicationContext(), 30).handleAction("com.pepper.android.ACTION_UPLOAD_LOG");
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            Logger.logException("Exception thrown from AppJobService--", e);
        }
        // Returning false tells the system the job's work is finished, since the actions carry on
        // in their own threads and the handler.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return true;
    }
}
