// Stand-in for the StartApp (Start.io) SDK com.startapp.android.publish.adsCommon.Ad: a loaded or failed ad and its error text.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class Ad {
    protected final Context context;
    protected String errorMessage;

    public Ad(Context context) {
        this.context = context;
    }

    public String getErrorMessage() { return errorMessage; }
}
