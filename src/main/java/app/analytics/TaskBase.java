package app.analytics;

import android.content.Context;

abstract class TaskBase {

    protected Context context;

    public TaskBase(Context context) {
        this.context = context;
    }

    abstract void run();
}
