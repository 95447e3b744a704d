package in.co.cc.nsdk.utils.adinfo;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

/**
 * Reads the Google advertising id off the main thread and saves it in the SDK's preferences and
 * on the stored device.
 */
public class AdvertisingIdAsyncTask extends AsyncTask<Void, Void, String> {

    private final Context mContext;

    public AdvertisingIdAsyncTask(Context context) {
        // The application context is held instead of a passed activity, so the task doesn't keep a
        // finished activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // getAdvertisingIdInfo blocks, which is why it runs here in doInBackground and not on
            // the main thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            return info != null ? info.getId() : null;
        } catch (Exception e) {
            NLog.e("Unable to get the advertising id " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        if (advertisingId == null)
            return;
        NLog.d("Advertising id " + advertisingId);
        PreferenceUtils.saveAdvertisingId(mContext, advertisingId);
        DeviceManager.getsInstance(mContext).setAdvertisingId(advertisingId);
    }
}
