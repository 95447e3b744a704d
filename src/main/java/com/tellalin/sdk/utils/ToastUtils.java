package com.tellalin.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user. */
public final class ToastUtils {
    private ToastUtils() {
    }

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
