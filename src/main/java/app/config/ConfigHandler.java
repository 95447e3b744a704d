package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;

import app.inappbrowser.ZaprLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Fetches this device's config from the data SDK server and writes each value, with its type,
 * into the config store.
 */
public class ConfigHandler {
    private static ConfigHandler instance;
    private final Context context;

    private ConfigHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's application context is kept; contexts passed later are ignored.
     */
    public static synchronized ConfigHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigHandler(context);
        }
        return instance;
    }

    /**
     * Runs on the calling thread. Does nothing before registration, since the server knows the
     * device by the id it issued then.
     */
    public void handleActionUpdateConfig() {
        try {
            ConfigDbHelper db = ConfigDbHelper.getInstance(context);
            String deviceId = db.getString("device_id", null);
            if (TextUtils.isEmpty(deviceId)) {
                ZaprLogger.info("ConfigHandler", "Config update skipped: device not registered");
                return;
            }
            // The device id is URL-encoded because it goes into the query string.
            String[] result = SyncServerHandler.request("GET",
                    SyncServerHandler.SERVER_URL + "/config?device_id=" + URLEncoder.encode(deviceId, "UTF-8"), null);
            // Only a 200 is applied. When no answer came, the result holds -1 and the error text.
            if (!"200".equals(result[0])) {
                ZaprLogger.warn("ConfigHandler", "Config update failed: " + result[0] + " " + result[1]);
                return;
            }
            JSONObject config = new JSONObject(result[1]);
            List<ConfigDbHelper.ConfigDataRecord> records = new ArrayList<>();
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each top-level value is stored in its string form. Nested objects and arrays are
                // stored as JSON text with type STRING.
                Object value = config.get(key);
                ConfigDbHelper.ConfigDataRecord record = new ConfigDbHelper.ConfigDataRecord();
                record.key = key;
                record.value = String.valueOf(value);
                if (value instanceof Boolean) {
                    record.dataType = ConfigDbHelper.DataType.BOOLEAN.name();
                } else if (value instanceof Integer) {
                    record.dataType = ConfigDbHelper.DataType.INT.name();
                } else if (value instanceof Long) {
                    record.dataType = ConfigDbHelper.DataType.LONG.name();
                } else if (value instanceof Number) {
                    record.dataType = ConfigDbHelper.DataType.DOUBLE.name();
                } else {
                    record.dataType = ConfigDbHelper.DataType.STRING.name();
                }
                records.add(record);
            }
            // Written in one call after the whole response is parsed, so a parse error writes
            // nothing.
            db.upsertRecords(records);
            ZaprLogger.info("ConfigHandler", "Config updated: " + records.size() + " values");
        } catch (Exception e) {
            ZaprLogger.error("ConfigHandler", "Error while updating config");
            ZaprLogger.printException(e);
        }
    }
}
