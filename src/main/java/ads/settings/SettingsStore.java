/*
 * Wraps one SharedPreferences file as a process-wide singleton. Getters return null or 0 for
 * missing keys, and the put methods write synchronously with commit().
 */
package ads.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SettingsStore {
    private static Object lock = new Object();
    private static SettingsStore instance;
    private SharedPreferences preferences;

    private SettingsStore(Context context, String storeName) {
        preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    /**
     * The first created instance is kept, so the storeName of later calls is ignored.
     */
    public static SettingsStore getInstance(Context context, String storeName) {
        if (instance == null) {
            synchronized (lock) {
                instance = new SettingsStore(context, storeName);
            }
        }
        return instance;
    }

    public String getString(String key) {
        return preferences != null ? preferences.getString(key, null) : null;
    }

    public int getInt(String key) {
        return preferences != null ? preferences.getInt(key, 0) : 0;
    }

    public long getLong(String key) {
        return preferences != null ? preferences.getLong(key, 0) : 0;
    }

    /**
     * An empty key or value is not written, so an empty body never replaces a stored one.
     */
    public void putString(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void putLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Unlike the other put methods, this one does not check the key.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
