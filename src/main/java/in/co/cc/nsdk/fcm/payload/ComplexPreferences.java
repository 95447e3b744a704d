package in.co.cc.nsdk.fcm.payload;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences that keep whole objects, as Gson JSON under their key.
 */
public class ComplexPreferences {

    private final SharedPreferences preferences;
    private static final Gson GSON = new Gson();

    private ComplexPreferences(Context context, String namePreferences, int mode) {
        preferences = context.getSharedPreferences(namePreferences, mode);
    }

    /**
     * Each call makes a new wrapper over the SharedPreferences file of that name.
     */
    public static ComplexPreferences getComplexPreferences(Context context, String namePreferences, int mode) {
        return new ComplexPreferences(context, namePreferences, mode);
    }

    public void putObject(String key, Object object) {
        // commit() writes synchronously, so the value is stored before the receiver or the next
        // frame reads it.
        preferences.edit().putString(key, GSON.toJson(object)).commit();
    }

    /**
     * Null when the key is absent; the stored JSON is mapped onto the fields of class a.
     */
    public <T> T getObject(String key, Class<T> a) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, a);
    }

    public void removeObject(String key) {
        preferences.edit().remove(key).commit();
    }
}
