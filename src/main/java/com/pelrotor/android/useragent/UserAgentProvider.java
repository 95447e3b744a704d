/*
 * Returns the device's WebView user-agent string, computing it once and caching it in a static
 * field for later calls. When nothing is cached, fetchUserAgent posts a task to the main looper
 * that builds a WebView and reads its settings. It then blocks the calling thread on a queue until
 * that task offers the string, or "undefined" if the WebView work throws. It must be called off
 * the main thread, because the caller waits for a task that only the main thread can run.
 */
package com.pelrotor.android.useragent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.NotNull;

public final class UserAgentProvider {
    /**
     * Cached result shared by every caller. It is null until a fetch completes or setUserAgent is
     * called.
     */
    private static String userAgent;
    public static final Companion Companion = new Companion();
    private static final String TAG = Companion.class.getSimpleName();

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public static String fetchUserAgent(@NotNull final Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Fast path: a cached value is returned without touching the main thread.
            if (getUserAgent() != null) {
                String userAgent = getUserAgent();
                if (userAgent != null) {
                    return userAgent;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            // Unbounded queue used only as a one-shot handoff from the main-thread task to the
            // waiting caller.
            final LinkedBlockingQueue synchronousQueue = new LinkedBlockingQueue();
            // the WebView has to be created on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        WebSettings settings = new WebView(context).getSettings();
                        Intrinsics.checkExpressionValueIsNotNull(settings, "WebView(context).settings");
                        String userAgentString = settings.getUserAgentString();
                        synchronousQueue.offer(userAgentString);
                    } catch (Exception e) {
                        Log.e(getTAG(), e.getMessage());
                        // Offering a fallback on failure means take() below always receives an
                        // element, so the caller is not left waiting forever.
                        synchronousQueue.offer("undefined");
                    }
                }
            });
            try {
                // take() blocks until the posted task has offered a value. An interrupt is
                // rethrown unchecked, so the method needs no throws clause.
                setUserAgent((String) synchronousQueue.take());
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
            String userAgent2 = getUserAgent();
            if (userAgent2 != null) {
                return userAgent2;
            }
            Intrinsics.throwNpe();
            throw null;
        }

        // rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static final String getUserAgent() {
        return userAgent;
    }

    /**
     * Setting a non-null value here makes fetchUserAgent return it without creating a WebView.
     */
    public static final void setUserAgent(String str) {
        userAgent = str;
    }

    public static final String getTAG() {
        return TAG;
    }
}
