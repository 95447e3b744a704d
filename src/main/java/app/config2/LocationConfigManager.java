/*
 * Records whether location access is allowed as a boolean config row keyed "location_access",
 * inserted through a config content provider. Callers take the shared instance from getInstance
 * and call updateLocationAccess, which queues the insert on a single worker thread so writes leave
 * the caller's thread and run in submission order. Failures are logged rather than thrown.
 */
package app.config2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;

import app.inappbrowser.ZaprLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationConfigManager {

	public static String TAG = "ConfigManager";

	private static LocationConfigManager instance;

	private final static Object instanceLock = new Object();


	private static Context appContext;

	protected ExecutorService executor;

	private LocationConfigManager(Context context) {
		appContext = context.getApplicationContext();
	}

	public static LocationConfigManager getInstance(Context ctx) {
		if (ctx == null) {
			// A null context yields null, so callers must check the result.
			return null;
		}
		//double checked locking
		if (instance == null) {
			synchronized (instanceLock) {
				// Rechecking under the lock stops two racing first callers from each building an
				// instance.
				if (instance == null) {
					instance = new LocationConfigManager(ctx.getApplicationContext());
				}
			}
		}

		return instance;
	}

	private void saveLocationAccess(boolean value) {
		try {
			ContentValues values = new ContentValues();
			// The data_type tag lets readers parse the stored value as a boolean.
			values.put("data_type", ConfigDbHelper.DataType.BOOLEAN.name());
			values.put("key", "location_access");
			values.put("value", value);

			Uri resultUri = appContext
					.getContentResolver()
					.insert(
							BaseConfigContentProvider.getConfigUri(appContext),
							values);
			ZaprLogger.debug(TAG, "saveLocationAccess resultUri: " + resultUri);
			new ZaprLogger(appContext, TAG).writeToFile(TAG, "location access value saved to db " + resultUri);
		} catch  (Throwable t) {
			ZaprLogger.printException(t);
		}
	}

	private	void runAsync(Runnable runnable) {
		synchronized (this) {
			// Guarded by this so concurrent first calls create only one executor.
			if (executor == null)
				executor = Executors.newSingleThreadExecutor();
		}

		executor.execute(runnable);
	}

	public void updateLocationAccess(final boolean value) {
		try {
			if (instance != null && appContext != null) {
				runAsync(new Runnable() {
					@Override
					public void run() {
						saveLocationAccess(value);
					}
				});
			}
		} catch (Throwable throwable) {
			ZaprLogger.error(TAG, throwable.getMessage());
			ZaprLogger.printException(throwable);
		}
	}

}
