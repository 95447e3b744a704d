package app.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;

import app.inappbrowser.ZaprLogger;
import app.wifi.model.WifiInfoEntry;
import app.wifi.util.SdkUtility;
import sdk.util.BaseDataSDKUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Registration (sync type 0) and periodic sync (type 1) with the data SDK server. The call is made
 * on the calling thread; the listener hears the result with the same sync type.
 */
public class SyncServerHandler {
    static final String SERVER_URL = "https://datasdk.example/v1";

    public interface SyncServerListener {
        void onSuccess(int response, String message, int syncCallsType);

        void onFailure(int error, String message, int syncCallsType);
    }

    private final Context context;
    private final SyncServerListener listener;
    private final int syncType;

    /**
     * startSync uses its own context and syncType arguments; only the listener is taken from here.
     */
    public SyncServerHandler(Context context, SyncServerListener listener, int syncType) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.syncType = syncType;
    }

    /**
     * Registration stores the device id the server issues and sets the registered flag before the
     * listener is told; a sync needs that device id.
     */
    public void startSync(Context context, int syncType) {
        ConfigDbHelper db = ConfigDbHelper.getInstance(context);
        try {
            JSONObject body = new JSONObject();
            body.put("package", context.getPackageName());
            body.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            body.put("sdk_version", 118);
            // 50000 is sent when no priority is stored.
            body.put("priority", db.getInt("sdk_priority", 50000));
            body.put("model", Build.MODEL);
            body.put("os_version", Build.VERSION.RELEASE);
            body.put("abi", BaseDataSDKUtility.getAbiList());
            // 0 registers; any other value syncs.
            if (syncType == 0) {
                String[] result = post(SERVER_URL + "/register", body);
                int code = Integer.parseInt(result[0]);
                // A device id counts only from a 200 answer. A 200 without a device_id, or with an
                // empty one, is a failure. A non-JSON body throws and is reported as -1.
                String deviceId = code == 200 ? new JSONObject(result[1]).optString("device_id") : null;
                if (!TextUtils.isEmpty(deviceId)) {
                    // Stored before the listener is told, so it can sync or fetch the config
                    // straight away.
                    db.putString("device_id", deviceId);
                    db.putBoolean("registered", true);
                    notifySuccess(code, result[1], syncType);
                } else {
                    notifyFailure(code, result[1], syncType);
                }
            } else {
                String deviceId = db.getString("device_id", null);
                // Without a stored device id, the sync fails with -1 and the server is not called.
                if (TextUtils.isEmpty(deviceId)) {
                    notifyFailure(-1, "device not registered", syncType);
                    return;
                }
                body.put("device_id", deviceId);
                // Counts as opted in when nothing is stored.
                body.put("opted_in", db.getBoolean("is_user_opted_in", true));
                WifiInfoEntry wifi = SdkUtility.getConnectedWifiInfo(context);
                if (wifi != null) {
                    JSONObject wifiJson = new JSONObject();
                    wifiJson.put("ssid", wifi.ssid);
                    wifiJson.put("bssid", wifi.bssid);
                    wifiJson.put("signal", wifi.signalLevel);
                    wifiJson.put("timestamp", wifi.timestamp);
                    body.put("wifi", wifiJson);
                }
                String[] result = post(SERVER_URL + "/sync", body);
                // request always returns a number as its first element, so parseInt does not throw
                // here.
                int code = Integer.parseInt(result[0]);
                if (code == 200) {
                    // Only a successful sync moves last_sync_time.
                    db.putLong("last_sync_time", System.currentTimeMillis());
                    notifySuccess(code, result[1], syncType);
                } else {
                    notifyFailure(code, result[1], syncType);
                }
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
            // If the listener throws from onSuccess, it is then also told of a failure.
            notifyFailure(-1, String.valueOf(e.getMessage()), syncType);
        }
    }

    private void notifySuccess(int code, String message, int type) {
        ZaprLogger.info("SyncServerHandler", "Sync type " + type + " succeeded: " + code);
        if (listener != null) listener.onSuccess(code, message, type);
    }

    private void notifyFailure(int code, String message, int type) {
        ZaprLogger.warn("SyncServerHandler", "Sync type " + type + " failed: " + code + " " + message);
        if (listener != null) listener.onFailure(code, message, type);
    }

    /**
     * Returns the status code and the body, or -1 and the error when no answer came.
     */
    static String[] post(String urlString, JSONObject payload) {
        return request("POST", urlString, payload);
    }

    /**
     * Returns {code, body}. An HTTP error still gives its code and error body; only an exception
     * gives "-1" and its message, which is "null" when there is none.
     */
    static String[] request(String method, String urlString, JSONObject payload) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlString).openConnection();
            con.setRequestMethod(method);
            // 10 s to connect, 15 s per read.
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);
            con.setRequestProperty("Accept", "application/json");
            if (payload != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = con.getResponseCode();
            // From 400 upward the body comes from getErrorStream, which can be null; the body is
            // then empty.
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > -1) {
                    output.write(buffer, 0, read);
                }
                in.close();
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return new String[]{String.valueOf(code), output.toString("UTF-8")};
        } catch (Exception e) {
            ZaprLogger.printException(e);
            return new String[]{"-1", String.valueOf(e.getMessage())};
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
