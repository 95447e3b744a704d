/*
 * Static helpers for an Android app: checking whether a package is installed, opening the store
 * page and the settings screen, finding or deleting a named file in a download folder, selection
 * sorts, random numbers, runtime permission requests, JSON-to-map conversion, and building bitmaps
 * or drawable ids from a type/value pair. The permission path starts at askPermission, which
 * stores the activity and observer in static fields, then calls hasAllPermissionGranted, then
 * requestPermission. requestPermission keeps only the ungranted permissions and either asks the
 * system directly or first shows showPermissionsDialog when permissionDailog is set. These static
 * fields are shared by every caller, so methods that read mActivity need a prior askPermission or
 * hasAllPermissionGranted call.
 */
package in.co.cc.nsdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;
import in.co.cc.nsdk.constants.NordedexConstants;
import com.nordedex.admobnsdk.observers.AskPermissionObserver;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class GeneralUtil {
    private static String TAG = GeneralUtil.class.getSimpleName();
    /**
     * Holds the dialog built by showPermissionsDialog so the UI-thread runnable can show it; each
     * call to that method replaces it.
     */
    private static AlertDialog.Builder builder;
    /**
     * Set to the last activity passed to askPermission, or to the first one passed to
     * hasAllPermissionGranted while it is unset; requestPermission, isRecordAudioGranted and the
     * one-argument shouldShowRequestPermissionRationale read it.
     */
    private static Activity mActivity;

    /**
     * Returns true when the package manager finds package info for the given package name and
     * false on NameNotFoundException; it asks for activity info, while isAppInstalled asks for
     * application info with no flags.
     */
    public static boolean appInstalledOrNot(Activity context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getApplicationInfo(uri, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Starts an ACTION_VIEW intent for the store details page of game_package, built by appending
     * the package name to the details URL.
     */
    public static void openGameInPlayStore(Activity mcontext, String game_package) {
        try {
            NLog.e(TAG + " :: package " + game_package);
            mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + game_package)));
        } catch (ActivityNotFoundException anfe) {
            mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + game_package)));
        }
    }

    /**
     * Looks in a download folder, on external storage unless getExternalStorageState returns null,
     * for an entry named gameName plus extension, ignoring case; e.g. "Race" with ".apk" matches
     * "race.APK". Returns false when the folder is missing, empty or unlistable, or when anything
     * throws.
     */
    public static boolean checkFileExist(String gameName, String extension) {
        boolean condition = false;
        try {
            File dir;

            if (Environment.getExternalStorageState() == null)
                dir = new File(Environment.getDataDirectory() + "/download/");
            else
                dir = new File(Environment.getExternalStorageDirectory() + "/download/");

            NLog.e(TAG + " :: Uri: " + Uri.fromFile(dir));
            if (dir.exists()) {
                File[] dirFiles = dir.listFiles();
                if (dirFiles != null) {
                    if (dirFiles.length == 0)
                        condition = false;
                    else {
                        // The extension is appended once before the loop, so each logged and
                        // compared name already includes it.
                        gameName += extension;
                        for (int i = 0; i < dirFiles.length; i++) {
                            // Get filename of file or directory
                            NLog.e(TAG + " :: checkFileExist :: dirFiles[" + i + "].getName() :: " + dirFiles[i].getName());
                            NLog.e(TAG + " :: checkFileExist :: gameName :: " + gameName.toLowerCase(Locale.ENGLISH));
                            // equalsIgnoreCase already ignores case, so lower-casing gameName does
                            // not change which entry matches.
                            if (dirFiles[i].getName().equalsIgnoreCase(gameName.toLowerCase(Locale.ENGLISH))) {
                                condition = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                NLog.e(TAG + " :: _1 deleteFile: File directory does not exist");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return condition;
    }

    /**
     * Uses the same folder choice and case-insensitive name match as checkFileExist and deletes
     * the first matching entry; the result of delete is not checked, and any Throwable is printed,
     * so nothing reaches the caller.
     */
    public static void deleteFile(String gameName, String extension) {
        try {
            NLog.e(TAG + " :: FILE TO BE DELETED - " + gameName + extension);
            File dir;

            if (Environment.getExternalStorageState() == null)
                dir = new File(Environment.getDataDirectory() + "/download/");
            else
                dir = new File(Environment.getExternalStorageDirectory() + "/download/");

            if (dir.exists()) {
                File[] dirFiles = dir.listFiles();
                if (dirFiles.length != 0) {
                    gameName += extension;
                    for (int i = 0; i < dirFiles.length; i++) {
                        // Get filename of file or directory
                        NLog.e(TAG + " :: deleteFile :: dirFiles[" + i + "].getName() :: " + dirFiles[i].getName());
                        NLog.e(TAG + " :: deleteFile :: gameName :: " + gameName.toLowerCase(Locale.ENGLISH));
                        if (dirFiles[i].getName().equalsIgnoreCase(gameName.toLowerCase(Locale.ENGLISH))) {
                            // File found, delete it
                            NLog.e(TAG + " :: " + gameName + " file deleted");
                            dirFiles[i].delete();
                            // Stops at the first match, so at most one entry is deleted per call.
                            break;
                        }
                    }
                }
            } else {
                NLog.e(TAG + " :: deleteFile: File directory does not exist");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Opens the system app-details settings screen for this package, where the user can change
     * permissions by hand.
     */
    public static void openAppSetting(Activity mActivity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(i);
    }

    /**
     * Returns the versionCode of the running package, or Integer.MIN_VALUE if the lookup throws,
     * so a failed lookup can be told apart from a real code.
     */
    public static int getAppVersion(Context aContext) {
        int version = Integer.MIN_VALUE;
        try {
            version = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
        } catch (Throwable t) {
        }
        return version;
    }

    /**
     * Sorts the list in place in ascending numeric order and returns the same list; e.g.
     * ["10","9","2"] becomes ["2","9","10"], whereas a string sort would put "10" first. Any entry
     * that Integer.parseInt rejects throws NumberFormatException to the caller.
     */
    public static ArrayList<String> doSort(ArrayList<String> arr) {
        // Selection sort
        for (int i = 0; i < arr.size(); i++) {
            int minIndex = i;
            for (int j = i + 1; j < arr.size(); j++) {
                if (Integer.parseInt(arr.get(j)) < Integer.parseInt(arr.get(minIndex))) {
                    minIndex = j;
                }
            }
            // Swaps even when minIndex equals i; that case rewrites the same position.
            swap(arr, i, minIndex);
        }

        return arr;
    }

    private static void swap(ArrayList<String> arr, int i, int x) {
        int temp = Integer.parseInt(arr.get(i));
        // Values are parsed and written back as new strings, so e.g. "007" is stored as "7" after
        // a swap.
        arr.set(i, "" + Integer.parseInt(arr.get(x)));
        arr.set(x, "" + temp);
    }

    /**
     * Same selection sort, for Long values, in place, returning the same list; a null element
     * throws NullPointerException when longValue is called.
     */
    public static ArrayList<Long> doSortLongValues(ArrayList<Long> arr) {

        // Selection sort
        for (int i = 0; i < arr.size(); i++) {
            int minIndex = i;
            for (int j = i + 1; j < arr.size(); j++) {

                if (arr.get(j).longValue() < arr.get(minIndex).longValue()) {
                    minIndex = j;
                }
            }
            swapLongValues(arr, i, minIndex);
        }
        return arr;
    }

    private static void swapLongValues(ArrayList<Long> arr, int i, int x) {
        long temp = arr.get(i).longValue();
        arr.set(i, arr.get(x));
        // temp is autoboxed back to a Long when it is stored.
        arr.set(x, temp);
    }

    /**
     * Returns a value from 0 to 99 inclusive, using a new Random on each call.
     */
    public static int randomNumber() {
        Random rnd = new Random();
        return rnd.nextInt(100);
    }

    public static int getRandomInt(int min, int max) {
        Random rand = new Random();
        // nextInt(max - min + 1) gives 0..max-min, and adding min shifts the result into [min,
        // max]; e.g. min 3, max 5 gives nextInt(3) + 3, so 3, 4 or 5. When max is less than min
        // the bound is zero or negative and nextInt throws IllegalArgumentException.
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Default set requested by the two-argument askPermission.
     */
    public static String permissions[] = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Reads the static mActivity, so askPermission or hasAllPermissionGranted must have set it
     * first.
     */
    @TargetApi(23)
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        return mActivity.shouldShowRequestPermissionRationale(permission);
    }

    @TargetApi(23)
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * When true, requestPermission shows the explanatory dialog before the system prompt; set
     * through setPermissionDialog.
     */
    public static boolean permissionDailog = false;

    /**
     * Request code passed to requestPermissions on both the dialog path and the direct path, so
     * the activity's result callback can recognize the reply.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 125;
    /**
     * Cache set by isRecordAudioGranted once the microphone grant is seen; this class never sets
     * it back to false.
     */
    public static boolean recordAudioPermission = false;

    public static void askPermission(Activity mcontext, AskPermissionObserver observer) {
        NLog.e(TAG + " ===== askPermission 2222");
        askPermission(mcontext, observer, permissions);
    }

    public static void askPermission(Activity mcontext, AskPermissionObserver observer, String permission) {
        askPermission(mcontext, observer, new String[]{permission});
    }

    /**
     * Stores the activity and observer in the shared static fields. If every permission is already
     * held, it reports true to the observer at once; otherwise it hands off to requestPermission.
     * Within this class the observer is called only on that immediate-success path, and
     * exceptions, including one from a null observer, are printed and swallowed.
     */
    public static void askPermission(final Activity mcontext, AskPermissionObserver callback, String[] permissions) {
        try {
            // Must come before requestPermission, which reads mActivity instead of taking the
            // activity as an argument.
            mActivity = mcontext;
            externalObserver = callback;
            NLog.e(TAG + " ===== askPermission 3333");
            if (hasAllPermissionGranted(mActivity, permissions)) {
                NLog.e(TAG + " ===== askPermission 4444");
                externalObserver.onAskPermission(true);
            } else {
                NLog.e(TAG + " ===== askPermission 5555");

                // Passes the caller's full array; requestPermission drops the permissions that are
                // already granted.
                requestPermission(PERMISSIONS_REQUEST_CODE, permissions);
            }
        } catch (Exception e) {
            NLog.e(TAG + " ===== askPermission 1414");

            e.printStackTrace();
        }
    }


    /**
     * True from API 23 up, where runtime permission checks apply; LOLLIPOP_MR1 is API 22.
     */
    public static boolean buildVersionCheck() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        return false;
    }


    public static void setPermissionDialog(boolean dialog) {
        permissionDailog = dialog;
    }

    @TargetApi(23)
    public static void showPermissionsDialog( final Activity mcontext, final String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            builder = new AlertDialog.Builder(mcontext);
            builder.setTitle("PERMISSIONS");
            builder.setCancelable(false);
            StringBuilder permssionDialog = new StringBuilder();
            permssionDialog.append("Thank you for installing!");
            permssionDialog.append("\n");
            permssionDialog.append("\n");
            permssionDialog.append("This game is Ad Supported and Ad revenue helps us build and sustain good games for you!");
            permssionDialog.append("\n");
            permssionDialog.append("\n");

            // Bullets come from live grant checks on the device, not from the passed array, so a
            // requested permission outside these three checks adds no bullet, and coarse location
            // is not checked.
            if (!hasPermissionGranted(mcontext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permssionDialog.append("\u2022 ");
                permssionDialog.append("External Storage : To serve you rewarded ads to earn fuel/coins/boosters/life");
                permssionDialog.append("\n");
            }
            if (!hasPermissionGranted(mcontext, Manifest.permission.RECORD_AUDIO)) {
                permssionDialog.append("\u2022 ");
                permssionDialog.append("Record Audio : the app needs microphone access to analyze offline TV viewing habits, to serve fewer but more relevant advertising");
                permssionDialog.append("\n");
            }
            if (!hasPermissionGranted(mcontext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permssionDialog.append("\u2022 ");
                permssionDialog.append("Device Location : To serve you location specific orders/ads");
                permssionDialog.append("\n");
            }
            permssionDialog.append("\n");
            permssionDialog.append("For more information, please read the Play Store Description.");
            permssionDialog.append("\n");
            permssionDialog.append("\n");
            builder.setMessage(permssionDialog.toString());

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        if (mcontext instanceof Activity) {
                            mcontext.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            });
            // Skips showing when the activity is finishing; runOnUiThread lets this method be
            // called from any thread. The runnable reads the static builder when it runs, not when
            // it is posted.
            if (!mcontext.isFinishing()) {
                mcontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        }
    }

    /**
     * Callback stored by askPermission; it is public and static, so one instance is shared by all
     * callers and replaced on each call.
     */
    public static AskPermissionObserver externalObserver;

    @TargetApi(23)
    public static void requestPermission(int requestCode, String[] permissions) {
        try {
            ArrayList<String> reqPermissions = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    //User has not granted permission to this dangerous permission.
                    //So, we can request the permission.
                    reqPermissions.add(permission);
                    NLog.e(TAG+" ===== permission not granted " + permission);
                }
            }
            // toArray fills the presized array, giving the String[] form that requestPermissions
            // takes.
            String[] reqPermissionsStr = new String[reqPermissions.size()];
            reqPermissionsStr = reqPermissions.toArray(reqPermissionsStr);
            if (reqPermissionsStr.length > 0) {

                if (mActivity instanceof Activity) {
                    if (permissionDailog) {
                        showPermissionsDialog(mActivity, reqPermissionsStr);
                    } else {
                        mActivity.requestPermissions(reqPermissionsStr, PERMISSIONS_REQUEST_CODE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasPermissionGranted(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so this is true. On API 23 and
        // above, the shown code checks for a runtime grant.
        return (!buildVersionCheck() || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasAllPermissionGranted(Activity activity, String[] permissions) {
        // Sets the shared mActivity only while it is null, so a later call with a different
        // activity still checks against the first one.
        if (mActivity == null) {
            mActivity = activity;
        }
        // Below API 23 this always returns true, because permissions are granted at install time.
        // On API 23 and above, an empty array returns true, because 0 equals 0.
        if (!buildVersionCheck()) {
            return true;
        }
        // Counts grants by adding one marker for each granted permission and comparing the count
        // with the array length; e.g. three of five granted gives 3 != 5, so the result is false.
        ArrayList<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (hasPermissionGranted(mActivity, permissions[i])) {
                permissionList.add("true");
            }
        }
        if (permissionList.size() == permissions.length) {
            return true;
        }

        return false;
    }

    @TargetApi(23)
    public static boolean isRecordAudioGranted() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        if (recordAudioPermission) {
            return true;
        }
        int writeExternalStorage = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO);
        if (writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
            recordAudioPermission = true;
            return true;
        }
        return false;
    }

    /**
     * Scans the services reported by getRunningServices, asking for up to Integer.MAX_VALUE
     * entries, and returns true on an exact match of the fully qualified class name.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context
                .ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a non-cancelable Yes/No dialog with the given message, unless the activity is
     * finishing. Yes opens the app-details settings screen in a new task that is kept out of
     * history and recents; No only closes the dialog.
     */
    public static void showAlertDialog(final Activity mActivity, String message) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Uses the package: URI form, which points to the same screen that
                        // openAppSetting reaches with Uri.fromParts.
                        i.setData(Uri.parse("package:" + mActivity.getPackageName()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mActivity.startActivity(i);

                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        if (!mActivity.isFinishing()) {
            alert11.show();
        }

    }

    public static HashMap<String, String> jsonToMap(String t) {
        // An empty input, an object with no keys, or a parse failure all return the shared
        // NordedexConstants.EMPTY_HASHMAP instead of a new map.
        if (TextUtils.isEmpty(t)) {
            return NordedexConstants.EMPTY_HASHMAP;
        }
        try {
            JSONObject jObject = new JSONObject(t);
            Iterator<?> keys = jObject.keys();
            if (keys != null && keys.hasNext()) {
                HashMap<String, String> map = new HashMap<>();
                // A do-while is used because the hasNext check above already proved there is at
                // least one key. getString turns non-string values into text, e.g. {"a":1} maps
                // "a" to "1".
                do {
                    String key = (String) keys.next();
                    String value = jObject.getString(key);
                    map.put(key, value);
                } while (keys.hasNext());
                return map;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return NordedexConstants.EMPTY_HASHMAP;
    }

    /**
     * Copies each entry into a JSONObject and returns its text. An entry whose put throws, such as
     * one with a null key, is printed and skipped so the rest still convert; a null value is left
     * out, because JSONObject.put removes the name for null.
     */
    public static String mapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("map to json failed " + map);
            }
        }
        return jsonObject.toString();
    }

    /**
     * Converts the object to its text and passes it to the string overload, so that overload's
     * empty and failure results apply; null gives the shared empty map.
     */
    public static HashMap<String, String> jsonToMap(JSONObject t) {
        if (t != null) {
            return jsonToMap(t.toString());
        }
        return NordedexConstants.EMPTY_HASHMAP;
    }

    /**
     * Decodes a bitmap from the type and value fields of data, matching the type without regard to
     * case. DRAWABLE and DEFAULT look up value as a drawable name, URL downloads value and decodes
     * the stream, and FILE decodes the file at that path. Returns null for null data, an empty
     * type or any Throwable, and the decode calls themselves may also return null.
     */
    public static Bitmap getBitmapFromDecoration(Context context, JSONObject data) {
        if (data == null) {
            return null;
        }
        try {
            String type = data.optString("type");
            if (TextUtils.isEmpty(type)) {
                NLog.e("no type set");
                return null;
            }
            String value = data.optString("value");
            // With value empty, the drawable lookup is still called with that empty value instead
            // of returning null.
            if (TextUtils.isEmpty(value)) {
                NLog.e("no value set");
                int defaultIcon = NSDKGeneralUtil.getResId(context, value, "drawable");
                return BitmapFactory.decodeResource(context.getResources(), defaultIcon);
            }
            switch (type.toUpperCase()) {
                case "DRAWABLE":
                    int resId = NSDKGeneralUtil.getResId(context, value, "drawable");
                    return BitmapFactory.decodeResource(context.getResources(), resId);
                case "URL":
                    URL url = new URL(value);
                    // The connection is opened and read on the calling thread, so on the main
                    // thread Android can throw NetworkOnMainThreadException, which the catch turns
                    // into a null result.
                    return BitmapFactory.decodeStream(url.openConnection().getInputStream());
                case "FILE":
                    return BitmapFactory.decodeFile(value);
                case "DEFAULT":
                    int id = NSDKGeneralUtil.getResId(context, value, "drawable");
                    return BitmapFactory.decodeResource(context.getResources(), id);
            }
            // An unrecognized type falls back to the same drawable lookup by value.
            NLog.e("unknown largeIcon type " + type);
            int defaultIcon = NSDKGeneralUtil.getResId(context, value, "drawable");
            return BitmapFactory.decodeResource(context.getResources(), defaultIcon);

        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e("Unable to getBitmapFromDecoration");
        }
        return null;
    }

    /**
     * Same decoding as the JSON overload but takes type and value directly; an empty type returns
     * null and any Throwable is printed and gives null.
     */
    public static Bitmap getBitmapFromDecoration(Context context, String type, String value) {
        try {
            if (TextUtils.isEmpty(type)) {
                NLog.e("no type set");
                return null;
            }
            if (TextUtils.isEmpty(value)) {
                NLog.e("no value set");
                int defaultIcon = NSDKGeneralUtil.getResId(context, value, "drawable");
                return BitmapFactory.decodeResource(context.getResources(), defaultIcon);
            }
            switch (type.toUpperCase()) {
                case "DRAWABLE":
                    int resId = NSDKGeneralUtil.getResId(context, value, "drawable");
                    return BitmapFactory.decodeResource(context.getResources(), resId);
                case "URL":
                    URL url = new URL(value);
                    return BitmapFactory.decodeStream(url.openConnection().getInputStream());
                case "FILE":
                    return BitmapFactory.decodeFile(value);
                case "DEFAULT":
                    int id = NSDKGeneralUtil.getResId(context, value, "drawable");
                    return BitmapFactory.decodeResource(context.getResources(), id);
            }
            NLog.e("unknown largeIcon type " + type);
            int defaultIcon = NSDKGeneralUtil.getResId(context, value, "drawable");
            return BitmapFactory.decodeResource(context.getResources(), defaultIcon);

        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e("Unable to getBitmapFromDecoration");
        }
        return null;

    }

    /**
     * Returns a drawable resource id instead of a bitmap. DRAWABLE looks up value, while DEFAULT,
     * an empty value and any other type all look up the ic_launcher_push drawable. Null data, an
     * empty type or a Throwable give null.
     */
    public static Integer getResourceIdFromDecoration(Context context, JSONObject data) {
        if (data == null) {
            return null;
        }
        try {
            String type = data.optString("type");
            if (TextUtils.isEmpty(type)) {
                NLog.e("no type set");
                return null;
            }
            String value = data.optString("value");
            if (TextUtils.isEmpty(value)) {
                NLog.e("no value set");
                return NSDKGeneralUtil.getResId(context, "ic_launcher_push", "drawable");
            }
            if ("DRAWABLE".equalsIgnoreCase(type)) {
                return NSDKGeneralUtil.getResId(context, value, "drawable");
            } else if ("DEFAULT".equalsIgnoreCase(type)) {
                return NSDKGeneralUtil.getResId(context, "ic_launcher_push", "drawable");

            } else {
                NLog.e("invalid type " + type);
            }
            return NSDKGeneralUtil.getResId(context, "ic_launcher_push", "drawable");
        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e("Unable to getResourceIdFromDecoration");
        }
        return null;
    }

    /**
     * Returns the trimmed text, or null for null, empty or whitespace-only input; e.g. "  ab "
     * gives "ab".
     */
    public static String getNonEmptyOrNullString(String sStr) {
        if (sStr == null) {
            return null;
        }

        return TextUtils.isEmpty(sStr.trim()) ? null : sStr.trim();
    }

    /**
     * Reads a system property by loading android.os.SystemProperties through reflection and
     * calling its static get(String); because the method is static, the receiver passed to invoke
     * is ignored. Returns an empty string if any step throws.
     */
    public static String getSystemProperty(Context context, String property) {
        String result = "";
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            result = (String) get.invoke(SystemProperties, new String(property));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the class name of the component in this package's launch intent. If there is no
     * launch intent, getLaunchIntentForPackage returns null, and the resulting exception is
     * caught, leaving an empty string.
     */
    public static String getLauncherClassName(Context context) {
        String mainActivity = "";
        try {
            String packageName = context.getPackageName();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            mainActivity = launchIntent.getComponent().getClassName();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return mainActivity;
    }
}
