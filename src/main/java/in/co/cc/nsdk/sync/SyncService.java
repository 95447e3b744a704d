/*
 * Background service that runs one sync pass and then stops itself. onCreate starts the shared
 * SyncTask with this service as its observer. When SyncTask reports completion, syncComplete posts
 * to the main thread, where the service stops. onDestroy then tears down the SyncTask.
 */
package in.co.cc.nsdk.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

public class SyncService extends Service implements SyncObserver {

    /**
     * Bound to the main looper, so a completion reported from any thread stops the service on the
     * main thread.
     */
    private Handler mHandler;

    /**
     * Returns true whenever a start was attempted, even if startService threw. It returns false
     * for a null context or an already running service.
     */
    public static boolean startService(Context context) {
        if(context == null) {
            NLog.e("Context is null while starting the service");
            return false;
        }
        if(!GeneralUtil.isServiceRunning(context, SyncService.class.getName())) {
            NLog.d("sync service started");
            try {
                context.startService(new Intent(context, SyncService.class));
            } catch(Exception e) {
            	e.printStackTrace();
            }
            return true;
        } else {
            NLog.d("sync service already running");
            return false;
        }
    }

    private void syncCompleteUIThread(SyncTask.SyncCompleteStatus status) {
        NLog.d("syncComplete: " + status);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        NLog.d("sync service onCreate");
        SyncTask.getInstance(getApplicationContext(), this).initiateSync();
    }

    @Override
    public void onDestroy() {
        NLog.d("sync service onDestroy");
        // Cancels pending network requests and detaches this observer, so no callbacks reach a
        // destroyed service.
        SyncTask.getInstance(getApplicationContext(), this).destroy();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NLog.d("sync service onStartCommand");
        // The pass starts in onCreate, not here, so a repeated start while running does not sync
        // again; the system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; clients can only start it.
        return null;
    }

    @Override
    public void syncComplete(final SyncTask.SyncCompleteStatus status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                syncCompleteUIThread(status);
            }
        });
    }

    @Override
    public void syncUpdate(String key, String value) {
        NLog.d("syncUpdate: " + key + ", " + value);
    }
}
