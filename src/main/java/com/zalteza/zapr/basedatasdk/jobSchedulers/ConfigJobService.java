/*
 * Runs the periodic config job. On start it installs the crash handler as the default for every
 * thread and hands ConfigHandler's config update to an AsyncTask. It returns true so the job stays
 * open until onPostExecute calls jobFinished without asking for a reschedule.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.zalteza.zapr.basesdk.event.eventutils.CrashHandlerFactory;

import app.config.ConfigHandler;
import app.inappbrowser.ZaprLogger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ConfigJobService extends JobService {

    private Context appContext;

    @Override
    public boolean onStartJob(final JobParameters params) {
        ZaprLogger.info("ConfigJobService", "onStartJob in ConfigJobService started");
        appContext = getApplicationContext();
        if (appContext != null) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandlerFactory.getExceptionHandler(appContext));
        }
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... Param) {
                ConfigHandler.getInstance(appContext).handleActionUpdateConfig();
                return null;
            }

            protected void onPostExecute(final Void param) {
                super.onPostExecute(param);
                jobFinished(params, false);
            }
        }.execute();
        ZaprLogger.info("ConfigJobService", "onStartJob in ConfigJobService completed");
        // True tells the platform the work continues off the main thread; the job ends only
        // through jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // A job stopped mid-run is not retried; because the job is periodic, the next period still
        // runs.
        return false;
    }
}
