package sdk.lifecycle;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.inappbrowser.DeviceUtils;

/**
 * Starts or stops this app's Zapr data SDK (the com.zalteza.zapr.basedatasdk components) for the
 * ad adapters: the switches are written to the SDK's config store through its content provider,
 * then the SDK's receiver is woken (registration first on a device not yet registered). The video
 * ad SDK's own alive flag (its settings and telemetry run only while it is set) follows along.
 */
public class SdkController {

    private static final String TAG = "SdkController";
    private static final String PROVIDER_CLASS = "com.zalteza.zapr.basedatasdk.db.ConfigContentProvider";
    /**
     * killSdk cancels exactly these job ids; a job scheduled under any other id is left running.
     */
    private static final int[] JOB_IDS = {2370, 2360, 2380, 2222};

    private final Context context;
    private boolean trackingEnabled = true;

    public SdkController(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Whether the user counts as opted in to data tracking; applied by the next start().
     */
    public void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
    }

    public void start() {
        // Set before the provider lookup, so the alive flag is on even when start() returns early
        // for a missing provider.
        DeviceUtils.setSdkAlive(context, true);
        Uri uri = configUri();
        if (uri == null) {
            Log.e(TAG, "Data SDK config provider not declared");
            return;
        }
        put(uri, "is_sdk_alive", "true");
        put(uri, "stop_service", "false");
        // Written on every start, so a setTrackingEnabled call made since the last start takes
        // effect here.
        put(uri, "is_user_opted_in", String.valueOf(trackingEnabled));
        // A device marked registered gets INITIAL_START. Anything else gets DELAYED_REGISTRATION,
        // including a value that is missing or unreadable (null).
        String action = "true".equalsIgnoreCase(get(uri, "registered"))
                ? "z.broadcast.action.INITIAL_START" : "z.broadcast.action.DELAYED_REGISTRATION";
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    public void killSdk() {
        // Unlike start(), a missing provider doesn't stop killSdk: the alive flag is cleared and
        // the jobs are still cancelled.
        DeviceUtils.setSdkAlive(context, false);
        Uri uri = configUri();
        if (uri != null) {
            put(uri, "is_sdk_alive", "false");
            put(uri, "stop_service", "true");
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            for (int id : JOB_IDS) {
                scheduler.cancel(id);
            }
        }
    }

    private Uri configUri() {
        try {
            // The provider's authority isn't fixed, so it is found in this package's manifest by
            // the provider's class name.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (PROVIDER_CLASS.equals(provider.name)) {
                        return Uri.parse("content://" + provider.authority + "/config");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package not found", e);
        }
        return null;
    }

    private void put(Uri uri, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Every key written here is a boolean, sent as the text "true" or "false".
        values.put("data_type", "BOOLEAN");
        try {
            context.getContentResolver().insert(uri, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not write " + key, e);
        }
    }

    private String get(Uri uri, String key) {
        // try-with-resources closes the cursor. A null cursor, a missing row or a read error all
        // give null.
        try (Cursor c = context.getContentResolver().query(uri, null, "key IN (?)", new String[]{key}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow("value"));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not read " + key, e);
        }
        return null;
    }
}
