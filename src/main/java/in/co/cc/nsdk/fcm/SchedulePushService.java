package in.co.cc.nsdk.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Started by AlarmManagerBroadcastReceiver when a scheduled push is due: the stored data message is
 * handed to FcmManager again, this time to be shown now. Runs on its own worker thread, because
 * FcmManager downloads the push's images on the calling thread.
 */
public class SchedulePushService extends IntentService {

    private static final String TAG = "SchedulePushService";

    public SchedulePushService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no scheduled push, so there is nothing to show.
        if (intent == null) {
            return;
        }
        // 0 when the extra is absent; the id is only logged here.
        int notificationId = intent.getIntExtra("SCHEDULE_NOTIFICATION_ID", 0);
        String payload = intent.getStringExtra("SCHEDULE_NOTIFICATION_PAYLOAD");
        NLog.e(TAG + " :: scheduled push " + notificationId + " :: " + payload);
        // Nothing stored to show, and Gson would return null for an empty string.
        if (payload == null || payload.isEmpty()) {
            return;
        }
        HashMap<String, String> message = new Gson().fromJson(payload, new TypeToken<HashMap<String, String>>() {}.getType());
        // Replaces any displayWhen in the stored message, so this delivery is shown now.
        message.put("displayWhen", "NOW");
        FcmManager.getInstance().sendPush(getApplicationContext(), message);
    }
}
