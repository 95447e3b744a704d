/*
 * Keeps a reference to the Activity most recently passed to register or reported as created,
 * started or resumed, so other code can get a current Context. On API 14 and above, register also
 * subscribes this object to the Application's lifecycle callbacks, so later activities replace the
 * stored one automatically.
 */
package com.tellalin.sdk.listeners;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

@TargetApi(14)
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private Activity activity;

    /**
     * Below API 14 this returns the stored Activity's application context, or null if register was
     * never called. Otherwise it returns the Activity itself, which can be null.
     */
    public Context getContext() {
        if (Build.VERSION.SDK_INT < 14)
            return activity != null ? activity.getApplicationContext() : null;
        return activity;
    }

    public void register(Activity activity) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= 14)
            activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        // The created, started and resumed callbacks each overwrite the stored Activity. The other
        // callbacks leave it unchanged.
        activity = a;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity a) {
        activity = a;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity a) {
        activity = a;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
