/*
 * Static helpers for runtime permission requests, SharedPreferences flags, screen size, sorting,
 * random numbers, installed-package checks and resource lookups. The main path starts at
 * askPermission, which stores the activity and observer in static fields. If every permission is
 * granted, it reports true to the observer. Otherwise requestPermission filters out the granted
 * ones and, depending on the permissionDialog and featuringPermissionDialog flags, shows one of
 * two explanation dialogs or requests directly. Those flags must be set before askPermission runs,
 * and requestPermission needs the static activity set by askPermission or hasAllPermissionGranted.
 */
package com.nordedex.admobnsdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nordedex.admobnsdk.observers.AskPermissionObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class NSDKGeneralUtil {
    /**
     * Every requestPermissions call in this class uses this code, so the activity's result
     * callback must compare against this value to recognise these requests.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 125;

    /**
     * Default set used by the two-argument askPermission; order is irrelevant because
     * requestPermission filters out already granted entries before asking.
     */
    public static String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Replaced on every askPermission call; in this code it is only notified with true, when all
     * requested permissions are already granted.
     */
    public static AskPermissionObserver externalObserver;
    /**
     * Holds the activity last passed to askPermission, or the first one passed to
     * hasAllPermissionGranted. requestPermission and the one-argument
     * shouldShowRequestPermissionRationale read it, so one of those two must have run first.
     */
    private static Activity mActivity;
    /**
     * Kept static because the UI-thread runnable in showPermissionsDialog reads it later; a second
     * call before that runnable runs replaces the builder it shows.
     */
    private static AlertDialog.Builder builder;
    /**
     * Same role as builder, but for showFeaturingPermissionsDialog; the runnable in that method
     * reads this field when it runs.
     */
    private static AlertDialog.Builder alertDialogBuilder;
    private SharedPreferences sharedPreferences;

    /**
     * Checked before featuringPermissionDialog in requestPermission, so when both are true only
     * the plain dialog is shown.
     */
    public static boolean permissionDialog;
    /**
     * Besides choosing the featuring dialog, this makes askPermission record the first-time flag
     * before requesting.
     */
    public static boolean featuringPermissionDialog;
    /**
     * Written by askPermission only when featuringPermissionDialog is true. It decides whether the
     * featuring dialog shows the welcome text (true) or the settings hint and button (false).
     */
    public static boolean isFirstTimeInstallGlobal;

    public static void setPermissionDialog(boolean _isShow) {
        permissionDialog = _isShow;
    }

    public static void setFeaturingPermissionDialog(boolean _isShow) {
        featuringPermissionDialog = _isShow;
    }

    /**
     * Keeps only the segment after the last dot, then swaps "nordedex" for "cbjr" and applies at
     * most one name abbreviation, tested in the order below. Example: "com.x.chhotabheemrun" gives
     * "cbrun". A null name is caught and returns "".
     */
    public static String shortenHouseAdPackageName(String packageName) {

        String packageNameToShow = "";
        try {

            // lastIndexOf returns -1 when there is no dot, so the +1 gives 0 and the whole name is
            // kept, e.g. "abc" stays "abc".
            packageNameToShow = packageName.substring(packageName.lastIndexOf(".") + 1);
            String temp;
            temp = packageNameToShow;
            // This is a whole-segment, case-insensitive match; the abbreviation checks below use
            // case-sensitive contains.
            if (temp.equalsIgnoreCase("nordedex"))
                temp = "cbjr";

            String shortenedPackageName = temp;
            // Because this is an else-if chain, only the first matching pattern is replaced.
            // "chhotabheem" is tested before "chotabheem", and a name holding two patterns keeps
            // the second, e.g. "superbheemmotupatlu" gives "sbmotupatlu".
            if (shortenedPackageName.contains("superbheem"))
                shortenedPackageName = shortenedPackageName.replaceAll("superbheem", "sb");
            else if (shortenedPackageName.contains("mightyraju"))
                shortenedPackageName = shortenedPackageName.replaceAll("mightyraju", "mr");
            else if (shortenedPackageName.contains("chhotabheem"))
                shortenedPackageName = shortenedPackageName.replaceAll("chhotabheem", "cb");
            else if (shortenedPackageName.contains("chotabheem"))
                shortenedPackageName = shortenedPackageName.replaceAll("chotabheem", "cb");
            else if (shortenedPackageName.contains("motupatlu"))
                shortenedPackageName = shortenedPackageName.replaceAll("motupatlu", "mp");
            return shortenedPackageName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageNameToShow;
    }

    public static boolean buildVersionCheck() {
        // SDK level 23 is Android 6.0, where runtime permissions begin; hasPermissionGranted and
        // hasAllPermissionGranted treat anything older as not granted.
        return Build.VERSION.SDK_INT > 22;
    }

    /**
     * Returns true on the first call after install and false on every later call, because the
     * first call writes the flag. apply updates the in-memory preferences at once, so an immediate
     * second call already sees true.
     */
    public static boolean checkFirstTime(Context context) {
        boolean isFirstTimeInstall;
        SharedPreferences preference = context.getSharedPreferences("CHECK_IS_FIRST_TIME_PERMISSION_PREFS",
                Context.MODE_PRIVATE);
        isFirstTimeInstall = preference.getBoolean("IS_FIRST_TIME_PERMISSION", false);
        if (!isFirstTimeInstall) {
            SharedPreferences.Editor editor = context.getSharedPreferences("CHECK_IS_FIRST_TIME_PERMISSION_PREFS",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("IS_FIRST_TIME_PERMISSION", true);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Same once-only pattern as checkFirstTime, but with its own preferences file and key, so the
     * two flags are consumed independently.
     */
    public static boolean checkIfAppLaunchFirstTime(Context context) {
        boolean isAppLaunchFirstTime;
        SharedPreferences preference = context.getSharedPreferences("CHECK_IF_APP_LAUNCH_FIRST_PREFS",
                Context.MODE_PRIVATE);
        isAppLaunchFirstTime = preference.getBoolean("IF_APP_LAUNCH_FIRST", false);
        if (!isAppLaunchFirstTime) {
            SharedPreferences.Editor editor = context.getSharedPreferences("CHECK_IF_APP_LAUNCH_FIRST_PREFS",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("IF_APP_LAUNCH_FIRST", true);
            editor.apply();
            return true;
        }
        return false;
    }

    public static boolean isResourcePresent(Context context, int resourceId) {
        boolean isPresent = false;
        // A null context gives false without a lookup.
        if (context != null) {
            try {
                // getResourceName throws NotFoundException for an id that does not exist, which
                // the catch turns into false.
                String name = context.getResources().getResourceName(resourceId);
                if (name != null) {
                    isPresent = true;
                }
            } catch (Resources.NotFoundException notFoundException) {
                isPresent = false;
            }
        }
        return isPresent;
    }

    /**
     * Returns the default display's width in pixels; any exception, such as a null activity,
     * yields 0.
     */
    public static int getWidth(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup as getWidth but returns the pixel height, with 0 on any exception.
     */
    public static int getHeight(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Selection sort, in place and ascending by integer value, returning the same list instance.
     * Example: ["10","9","2"] becomes ["2","9","10"], where a text sort would put "10" first. A
     * non-numeric entry throws NumberFormatException.
     */
    public static ArrayList<String> doSort(ArrayList<String> abc) {
        int i, j, n = abc.size();
        int pos;
        for (i = 0; i < n; i++) {
            pos = i;
            for (j = i + 1; j < n; j++) {
                if (Integer.parseInt(abc.get(j)) < Integer.parseInt(abc.get(pos))) {
                    pos = j;
                }
            }
            // swap runs even when pos equals i, so every entry is rewritten in plain integer form,
            // e.g. "007" becomes "7".
            swap(abc, i, pos);
        }
        return abc;
    }

    /**
     * Parses both entries and writes them back as decimal strings, which is why sorted output
     * loses leading zeros or a plus sign.
     */
    private static void swap(ArrayList<String> arrNum, int first, int second) {
        int temp = Integer.parseInt(arrNum.get(first));
        arrNum.set(first, "" + Integer.parseInt(arrNum.get(second)));
        arrNum.set(second, "" + temp);
    }

    /**
     * Same in-place selection sort as doSort but on Long values, comparing by unboxed value; a
     * null element throws NullPointerException on unboxing.
     */
    public static ArrayList<Long> doSortLongValues(ArrayList<Long> valueList) {
        int i, j, n = valueList.size();
        int pos;
        for (i = 0; i < n; i++) {
            pos = i;
            for (j = i + 1; j < n; j++) {
                if (valueList.get(j) < (valueList.get(pos))) {
                    pos = j;
                }
            }
            swapLongValues(valueList, i, pos);
        }
        return valueList;
    }

    private static void swapLongValues(ArrayList<Long> arrLong, int first, int second) {
        long temp = arrLong.get(first);
        arrLong.set(first, arrLong.get(second));
        arrLong.set(second, temp);
    }

    public static int randomNumber() {
        Random r = new Random();
        int Low = 0, High = 100;
        // nextInt excludes its bound, so the result is 0 to 99 inclusive.
        return r.nextInt(High - Low) + Low;
    }

    public static void setUserAge(Activity activity, int age) {
        // The age lives in a different preferences file from the "calculated" flag; ageCalculated
        // must be called separately to mark it as set.
        SharedPreferences.Editor editor = activity.getSharedPreferences("USER_AGE_SELECTED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putInt("USER_AGE", age);
        editor.apply();
    }

    public static int getUserAge(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("USER_AGE_SELECTED_PREFS", Context.MODE_PRIVATE);
        // Returns 0 when no age has been stored yet, so 0 cannot be told apart from "never set"
        // without isUserAgeCalculated.
        return preferences.getInt("USER_AGE", 0);
    }

    public static boolean isUserAgeCalculated(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("CHECK_IF_AGE_SELECTED_PREFS", Context.MODE_PRIVATE);
        // False until ageCalculated has stored a value.
        return preferences.getBoolean("IS_AGE_SELECTED", false);
    }

    public static void ageCalculated(Activity activity, boolean isCalculated) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("CHECK_IF_AGE_SELECTED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IS_AGE_SELECTED", isCalculated);
        editor.apply();
    }

    public static void openAppSetting(Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's name targets the system details screen for this
        // app, where permissions can be changed by hand.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        i.setData(uri);
        activity.startActivity(i);
    }

    public static int getResId(Context context, String className, String resourceType) {
        try {
            // getIdentifier returns 0 when no resource matches; resourceType takes values such as
            // those in ResourceType below.
            return context.getResources().getIdentifier(className, resourceType, context.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The uri parameter is used as a package name. Any lookup failure other than
     * NameNotFoundException propagates to the caller.
     */
    public static boolean appInstalledOrNot(Activity activity, String uri) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isAppInstalled(Context context, String packageName) {

        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 requests no extra data; only the presence of the package matters.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getAppVersion(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable ignored) {
            // Integer.MIN_VALUE marks a failed lookup, so callers can tell it apart from a real
            // version code of 0.
            versionCode = Integer.MIN_VALUE;
        }
        return versionCode;
    }

    /**
     * Counts calendar-day boundaries between two instants in cal's time zone, and mutates cal. It
     * returns 0 when date2 is not after date1.
     */
    public static int getDaysBetween(Calendar cal, long date1, long date2) {
        if (date2 <= date1) {
            return 0;
        }
        int y1, d1;
        int y2, d2;
        cal.setTimeInMillis(date2);
        y2 = cal.get(Calendar.YEAR);
        d2 = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTimeInMillis(date1);
        // d1 starts as the difference in day-of-year, which is negative across a year boundary.
        // Example: from day 365 of a 365-day year to day 2 of the next, d1 = 2 - 365 = -363.
        d1 = d2 - cal.get(Calendar.DAY_OF_YEAR);
        y1 = cal.get(Calendar.YEAR);
        while (y1 < y2) {
            // getActualMaximum reads the year cal is in before cal.add moves it, so each earlier
            // year adds its own length. In the example, -363 + 365 = 2.
            d1 += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
            cal.add(Calendar.YEAR, 1);
            y1 += 1;
        }
        return d1;
    }

    public static int getRandomInt(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive. n must be positive: min > max, or a span that overflows int
        // (min 0, max Integer.MAX_VALUE), makes nextInt throw IllegalArgumentException.
        int n = max - min + 1;
        int i = rand.nextInt(n);
        return min + i;
    }

    /**
     * The parameter shadows the static mActivity; the listeners use this argument. Unlike the
     * permission dialogs, this one is built and shown directly rather than through runOnUiThread.
     */
    public static void showAlertDialog(final Activity mActivity, String dialogMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(dialogMsg);
        // Not cancelable, so the user must choose Yes or No.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                // The settings screen opens in a new task without a history entry and stays out of
                // recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mActivity.startActivity(intent);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialogDisplay = builder.create();
        // Showing a dialog on a finishing activity is skipped; the created dialog is then
        // discarded.
        if (!mActivity.isFinishing()) {
            dialogDisplay.show();
        }
    }

    public static boolean hasPermissionGranted(Context context, String permission) {
        // Below SDK 23 this always returns false, whatever the manifest declares.
        if (buildVersionCheck() && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        // Reads the static mActivity, so it throws NullPointerException unless askPermission or
        // hasAllPermissionGranted has stored an activity.
        return mActivity.shouldShowRequestPermissionRationale(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void askPermission(final Activity mActivity, AskPermissionObserver observer, final String permission) {
        // Wraps one permission in an array and delegates to the array overload.
        askPermission(mActivity, observer, new String[]{permission});
    }

    public static void askPermission(final Activity mActivity, AskPermissionObserver observer) {
        NSDKUtils.log("e", "===== askPermission 2222");
        // Uses the static default permission set.
        askPermission(mActivity, observer, permissions);
    }

    public static void askPermission(final Activity mActivity, AskPermissionObserver observer, final String[] permissions) {
        try {
            // Stored before any check because requestPermission and the dialogs read the static
            // activity instead of taking it as a parameter.
            NSDKGeneralUtil.mActivity = mActivity;
            externalObserver = observer;
            NSDKUtils.log("e", "===== askPermission 3333");
            if (hasAllPermissionGranted(mActivity, permissions)) {
                NSDKUtils.log("e", "===== All permissions are granted - askPermission 4444");
                externalObserver.onAskPermission(true);

            } else {
                NSDKUtils.log("e", "===== All permissions NOT granted - askPermission 5555");
                if (featuringPermissionDialog) {
                    // Must run before requestPermission, because showFeaturingPermissionsDialog
                    // reads isFirstTimeInstallGlobal while building its message.
                    isFirstTimeInstallGlobal = checkFirstTime(mActivity);
                }
                requestPermission(PERMISSIONS_REQUEST_CODE, permissions);
            }

        } catch (Exception ex) {
            NSDKUtils.log("e", "===== askPermission 1414");
            ex.printStackTrace();
        }
    }

    public static boolean hasAllPermissionGranted(final Activity mActivity, final String[] permissions) {
        // Only fills the static activity when it is empty; an existing one is kept and used for
        // the checks.
        if (NSDKGeneralUtil.mActivity == null)
            NSDKGeneralUtil.mActivity = mActivity;
        ArrayList<String> availablePermissions = null;
        if (buildVersionCheck()) {
            availablePermissions = new ArrayList<>();
            // Counts granted entries, so all are granted exactly when the count equals the array
            // length. An empty array therefore returns true on SDK 23 and above.
            for (int i = 0; i < permissions.length; i++) {
                if (NSDKGeneralUtil.hasPermissionGranted(NSDKGeneralUtil.mActivity, permissions[i])) {
                    availablePermissions.add("true");
                }
            }
            if (availablePermissions.size() == permissions.length) {
                return true;
            } else {
                return false;
            }
        } else {
            // Below SDK 23 this is always false, so askPermission then goes on to
            // requestPermission.
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(final int reqCode, final String[] permissions) {
        try {
            NSDKUtils.log("e", "===== askPermission 6666");

            ArrayList<String> notGrantedPermission = new ArrayList<>();
            for (int i = 0; i < permissions.length;
                 i++) {
                String permission = permissions[i];
                // Uses ContextCompat directly instead of hasPermissionGranted, so this filter has
                // no SDK-level check.
                if (ContextCompat.checkSelfPermission(mActivity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    notGrantedPermission.add(permission);
                    NSDKUtils.log("e", "===== permission not granted " +
                            permission);
                }
            }
            NSDKUtils.log(
                    "e", "===== askPermission 7777");
            String[] arrNotGrantedPermission = notGrantedPermission.toArray(new
                    String[notGrantedPermission.size()]);
            // When nothing is missing, no dialog or request happens.
            if (arrNotGrantedPermission.length > 0) {
                // Holds for any non-null static activity, so this mainly skips the request when no
                // activity was stored.
                if (mActivity instanceof Activity) {
                    NSDKUtils.log(
                            "e", "===== askPermission 8888");
                    NSDKUtils.log(
                            "e", "===== askPermission 8888");
                    if (permissionDialog) {
                        NSDKUtils.log("e", "===== askPermission 9999 :: showing Normal Permission Dialog");
                        showPermissionsDialog(mActivity, arrNotGrantedPermission);
                    } else if (featuringPermissionDialog) {
                        NSDKUtils.log("e", "===== askPermission :: showing Featuring Permission Dialog");
                        showFeaturingPermissionsDialog(mActivity, arrNotGrantedPermission);
                    } else {
                        NSDKUtils.log("e", "===== askPermission 1010");
                        // With neither dialog flag set, the system prompt is requested directly
                        // for the missing permissions only.
                        mActivity.

                                requestPermissions(arrNotGrantedPermission, PERMISSIONS_REQUEST_CODE);
                    }
                }
            }
        } catch (Exception ex) {
            NSDKUtils.log("e", "===== askPermission 1313");
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void showPermissionsDialog(Activity context, String[] permissionsNotGranted) {
        // A null or empty array shows nothing.
        if (permissionsNotGranted != null && permissionsNotGranted.length > 0) {
            builder = new AlertDialog.Builder(context);
            builder.setTitle("PERMISSIONS");
            builder.setCancelable(false);
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("Thank you for installing!");
            msgBuilder.append("\n");
            msgBuilder.append("\n");
            msgBuilder.append("This game is Ad Supported and Ad revenue helps us build and sustain good games for you!");
            msgBuilder.append("\n");
            msgBuilder.append("\n");

            // Check write external storage permission.
            if (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                msgBuilder.append("\u2022 ");
                msgBuilder.append("External Storage : To serve you rewarded ads to earn fuel/coins/boosters/life");
                msgBuilder.append("\n");
            }

            // Check RECORD_AUDIO permission for android 6.0+.
            if (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO)) {
                msgBuilder.append("\u2022 ");
                msgBuilder.append("Record Audio : the app needs microphone access to analyze " +
                        "offline TV viewing habits, to serve fewer but more relevant advertising");
                msgBuilder.append("\n");
            }
            msgBuilder.append("\n");
            msgBuilder.append("For more information, please read the Play Store Description.");
            msgBuilder.append("\n");
            msgBuilder.append("\n");
            builder.setMessage(msgBuilder.toString());

            // OK is the only button and the dialog is not cancelable, so closing it always leads
            // to the system request for the passed permissions.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        if (context instanceof Activity) {
                            context.requestPermissions(permissionsNotGranted, PERMISSIONS_REQUEST_CODE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // The show runs on the UI thread and reads the static builder at that moment.
            if (!context.isFinishing()) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        }
    }

    /**
     * Builds a dialog whose text depends on isFirstTimeInstallGlobal and on which permissions the
     * system would no longer prompt for. A permission counts as blocked when it is not granted and
     * shouldShowRequestPermissionRationale is false. Because that check is also false before the
     * first ever request, blocked detection only runs when the install is not new.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void showFeaturingPermissionsDialog(Activity context, String[] permissionsNotGranted) {
        if (permissionsNotGranted != null && permissionsNotGranted.length > 0) {
            alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("IMPORTANT NEWS");
            alertDialogBuilder.setCancelable(false);

            StringBuilder msgBuilder = new StringBuilder();
            if (isFirstTimeInstallGlobal) {
                msgBuilder.append("Thank you for installing!");
                msgBuilder.append("\n");
                msgBuilder.append("\n");
                msgBuilder.append("This game is Ad Supported and Ad revenue helps us build and sustain good games for you!");
                msgBuilder.append("\n");
                msgBuilder.append("\n");
            }

            msgBuilder.append("This game requires few permissions to function properly.");
            msgBuilder.append("\n");
            msgBuilder.append("\n");


            // Unlike the plain dialog, the storage bullet appears only when both read and write
            // storage are missing.
            if ((!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                msgBuilder.append("\u2022 ");
                msgBuilder.append("External Storage : To serve you rewarded ads to earn fuel/coins/boosters/life.");
                msgBuilder.append("\n\n");
            }

            // Check RECORD_AUDIO permission for android 6.0+.
            if (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO)) {
                msgBuilder.append("\u2022 ");
                msgBuilder.append("Record Audio : the app needs microphone access to analyze " +
                        "offline TV viewing habits, to serve fewer but more relevant advertising.");
                msgBuilder.append("\n\n");
            }

            if (!isFirstTimeInstallGlobal) {

                // These log lines are diagnostics only and do not affect the message.
                NSDKUtils.log("e", "NSDKUtils RECORD_AUDIO " + hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) + " " + shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO) + " " + ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO));
                NSDKUtils.log("e", "NSDKUtils WRITE_EXTERNAL_STORAGE " + hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) + " " + shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) + " " + ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                NSDKUtils.log("e", "NSDKUtils READ_EXTERNAL_STORAGE " + hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) + " " + shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE) + " " + ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE));


                NSDKUtils.log("e", "NSDKUtils RECORD_AUDIO " + (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)));
                NSDKUtils.log("e", "NSDKUtils WRITE_EXTERNAL_STORAGE " + (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
                NSDKUtils.log("e", "NSDKUtils READ_EXTERNAL_STORAGE " + (!hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE)));

            }

            String permissionRequestString1 = null;
            String permissionRequestString2 = null;

            // Permissions denied with "don't ask again" can only be granted from the app settings.
            if ((!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                    (!hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                permissionRequestString1 = "External Storage";
            }

            if (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) {
                permissionRequestString2 = "Record Audio";
            }

            if (!isFirstTimeInstallGlobal) {
                if ((!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) ||
                        (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                        (!hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    // Joins the blocked names with " & "; with only one set, e.g. Record Audio,
                    // the line reads: To allow "Record Audio" permission tap on SETTINGS.
                    String permissionRequestToSettings = permissionRequestString1 != null ? permissionRequestString1 : "";
                    if (permissionRequestString2 != null) {
                        if (permissionRequestString1 != null) {
                            permissionRequestToSettings += " & ";
                        }
                        permissionRequestToSettings += permissionRequestString2;
                    }


                    // When both groups are blocked, a generic line is used instead of the joined
                    // names.
                    if (permissionRequestString1 != null && permissionRequestString2 != null) {
                        msgBuilder.append("To allow above permission tap on SETTINGS.");
                        msgBuilder.append("\n\n");
                    } else {
                        msgBuilder.append("To allow \"" + permissionRequestToSettings + "\" permission tap on SETTINGS.");
                        msgBuilder.append("\n\n");
                    }
                }
            }
            msgBuilder.append("For more information, please read the Play Store Description.");
            msgBuilder.append("\n");
            msgBuilder.append("\n");
            alertDialogBuilder.setMessage(msgBuilder.toString());

            // OK still requests the passed permissions; blocked ones then get no system prompt,
            // which is why the SETTINGS button exists.
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        if (context instanceof Activity) {
                            context.requestPermissions(permissionsNotGranted, PERMISSIONS_REQUEST_CODE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            if (!isFirstTimeInstallGlobal) {
                // Same condition as the settings hint above, so the SETTINGS button appears
                // exactly when that text does.
                if ((!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) ||
                        (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                        (!hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    alertDialogBuilder.setNegativeButton("SETTINGS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                if (context instanceof Activity) {
                                    // Opens this app's details screen, the only place a blocked
                                    // permission can still be granted.
                                    openAppSetting(context);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }

            // Shown on the UI thread, reading the static alertDialogBuilder when the runnable
            // runs.
            if (!context.isFinishing()) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertDialogBuilder.create().show();
                    }
                });
            }
        }
    }

    /**
     * Used to open the Google Play Store page of the given package
     *
     */
    public static void openGameInPlayStore(Activity activity, String packageName) {
        try {
            NSDKUtils.log("e", "package " + packageName);
            // Builds the store's web details URL with the package name as the id query parameter;
            // the catch retries with the same kind of intent and URL.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    /**
     * Resource type names for the resourceType argument of getResId, matching the type names
     * Android uses in resource lookups.
     */
    public static class ResourceType {
        public static final String STRING = "string";
        public static final String DRAWABLE = "drawable";
        public static final String ID = "id";
        public static final String DIMEN = "dimen";
        public static final String STYLEABLE = "styleable";
        public static final String RAW = "raw";
        public static final String LAYOUT = "layout";
        public static final String COLOR = "color";
        public static final String STYLE = "style";
    }

}
