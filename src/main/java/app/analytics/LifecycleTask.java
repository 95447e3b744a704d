package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;
import java.util.UUID;

/**
 * Opens the first session at once (AgentConfig.sessionId, which registration waits for) and
 * follows the app's activities: a session ends, and is stored for upload, when the last started
 * activity stops; the next activity start opens a new one.
 */
class LifecycleTask extends TaskBase {
    private static boolean registered = false;
    private int startedActivities = 0;

    public LifecycleTask(Context context) {
        super(context);
    }

    @Override
    void run() {
        synchronized (LifecycleTask.class) {
            if (AgentConfig.getInstance().firstLaunchTime == null) {
                AgentConfig.getInstance().firstLaunchTime = System.currentTimeMillis();
                DataStore.getInstance().save(AgentConfig.getInstance());
            }
            if (AgentConfig.getInstance().session == null) {
                startSession();
            }
            if (registered || !(context.getApplicationContext() instanceof Application)) {
                return;
            }
            registered = true;
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                if (AgentConfig.getInstance().session == null) {
                    startSession();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Session session = AgentConfig.getInstance().session;
                if (session != null) {
                    session.lastUpdate = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities = Math.max(0, startedActivities - 1);
                if (startedActivities == 0) {
                    endSession();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void startSession() {
        Session session = new Session();
        Calendar now = Calendar.getInstance();
        session.startTime = now.getTimeInMillis();
        session.lastUpdate = session.startTime;
        session.date = AnalyticsReporter.getCurrentDate();
        session.time = AnalyticsReporter.getCurrentTime();
        AgentConfig.getInstance().session = session;
        AgentConfig.getInstance().sessionId = UUID.randomUUID().toString();
        Logger.debug("session started " + AgentConfig.getInstance().sessionId);
    }

    private static void endSession() {
        Session session = AgentConfig.getInstance().session;
        if (session == null) {
            return;
        }
        AgentConfig.getInstance().session = null;
        session.endTime = System.currentTimeMillis();
        session.lastUpdate = session.endTime;
        session.duration = (int) ((session.endTime - session.startTime) / 1000);
        DataStore.getInstance().addSession(session);
        Logger.debug("session ended after " + session.duration + " s");
    }
}
