// Stand-in for Fabric's io.fabric.sdk.android.Fabric: with(context, kits) starts the kits once per
// process; isInitialized tells whether that has happened.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(kits);
                Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                for (Kit kit : kits) {
                    kit.onStart(app);
                }
            }
            return singleton;
        }
    }

    public static boolean isInitialized() {
        synchronized (Fabric.class) {
            return singleton != null;
        }
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                throw new IllegalStateException("Must Initialize Fabric before using singleton()");
            }
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) return type.cast(kit);
            }
            return null;
        }
    }
}
