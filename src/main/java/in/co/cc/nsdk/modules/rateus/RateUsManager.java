package in.co.cc.nsdk.modules.rateus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * The rate-us prompt. It is due from lifetime session first_launch_session on; "Later" puts it off
 * by later_session sessions and "No Thanks" by no_thanks_session (SPManager keeps the session each
 * was pressed in); after "Rate Now" it is never due again. Excluded versions are never asked; with
 * debug set, only the listed device ids are.
 */
public class RateUsManager {

    private static final String TAG = "RATE_US";
    private static final String PREFS = "nsdk_rate_us";
    private static final String RATED = "rated";
    private static RateUsManager sInstance;

    private boolean enable = false;
    private boolean debug = false;
    private String excluded_versions;
    private String device_ids;
    private String title;
    private String message;
    private String icon_name;
    private String bg_img;
    private int first_launch_session;
    private int later_session;
    private int no_thanks_session;
    private Activity mActivity;

    public static RateUsManager getInstance() {
        if (sInstance == null) {
            sInstance = new RateUsManager();
        }
        return sInstance;
    }

    public void enable(boolean enable, boolean debug, String excluded_versions, String device_ids, String title,
                       String message, String icon_name, String bg_img, int first_launch_session,
                       int later_session, int no_thanks_session) {
        this.enable = enable;
        this.debug = debug;
        this.excluded_versions = excluded_versions;
        this.device_ids = device_ids;
        this.title = title;
        this.message = message;
        this.icon_name = icon_name;
        this.bg_img = bg_img;
        this.first_launch_session = first_launch_session;
        this.later_session = later_session;
        this.no_thanks_session = no_thanks_session;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    private static boolean listContains(String list, String value) {
        if (list == null || value == null) return false;
        for (String entry : list.split(";")) {
            if (entry.trim().equals(value)) return true;
        }
        return false;
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isRateUs() {
        if (!enable || mActivity == null) return false;
        if (listContains(excluded_versions, NAZARASDK.Util.getAppVersion())) return false;
        if (debug && !listContains(device_ids, NAZARASDK.Util.getUserId())) return false;
        if (prefs().getBoolean(RATED, false)) return false;
        int session = NAZARASDK.Util.getLifeTimeSessionNumber();
        SPManager sp = SPManager.getInstance(mActivity);
        return session >= first_launch_session
                && session >= sessionAfter(sp.getRateLater(), later_session)
                && session >= sessionAfter(sp.getRateNoThanks(), no_thanks_session);
    }

    private static int sessionAfter(String pressedIn, int sessions) {
        if (pressedIn == null) return 0;
        try {
            return Integer.parseInt(pressedIn) + sessions;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void logEvent(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Action", action);
        AdsFunnel.getInstance().rateusEvent(map);
    }

    public void showRateUs() {
        if (!isRateUs()) {
            NLog.e(TAG + " :: not due");
            return;
        }
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                int icon = icon_name == null ? 0 : NSDKGeneralUtil.getResId(activity, icon_name, "drawable");
                if (icon != 0) builder.setIcon(icon);
                builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putBoolean(RATED, true).apply();
                        logEvent("Rate");
                        String pkg = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                        }
                    }
                });
                builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SPManager.getInstance(activity).setRateLater(String.valueOf(NAZARASDK.Util.getLifeTimeSessionNumber()));
                        logEvent("Later");
                    }
                });
                builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SPManager.getInstance(activity).setRateNoThanks(String.valueOf(NAZARASDK.Util.getLifeTimeSessionNumber()));
                        logEvent("NoThanks");
                    }
                });
                AlertDialog dialog = builder.create();
                int bg = bg_img == null ? 0 : NSDKGeneralUtil.getResId(activity, bg_img, "drawable");
                if (bg != 0) dialog.getWindow().setBackgroundDrawableResource(bg);
                if (!activity.isFinishing()) {
                    dialog.show();
                    logEvent("Show");
                }
            }
        });
    }
}
