package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefStore {

    private SharedPreferences prefs;
    String prefsName = "IMH";
    int count = 0;
    Context context;
    String logTag = "SavePref";

    public PrefStore(Context context) {

        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    void log(String msg) {
        Log.i(logTag, msg);
    }

    public void setPackageName(String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pkgname", val);
        editor.commit();
        log(val + "");
    }

    public void setClassName(String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("classname", val);
        editor.commit();
        log(val + "");
    }

    public void setDataUrl(String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dataurl", val);
        editor.commit();
        log(val + "");
    }

    public void setDlp(String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dlp", val);
        editor.commit();
        log(val + "");
    }
}
