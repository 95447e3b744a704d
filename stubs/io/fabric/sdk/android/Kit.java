// Stand-in for Fabric's io.fabric.sdk.android.Kit: a component started by Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    /** Called by Fabric.with once, with the application context. */
    protected void onStart(Context context) {
        this.context = context;
    }
}
