/*
 * Static helpers for the cross-promotion module: runtime storage permission checks and dialogs,
 * network and installed-app queries, resource and view-ID lookups, a hashed device identifier,
 * input validation and date formatting. getFilePath and deleteFile choose the crossPromoVideo
 * directory by the same test (external storage mounted and read permission granted), so a file
 * placed under one path is looked up at the same path for deletion. checkPermissions starts
 * storage permission requests, either directly or through showPermissionsDialog, whose Next button
 * issues the same request. Both getActualDate overloads format their output through
 * getDayNumberSuffix and getMonthName.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.co.cc.nsdk.utils.GeneralUtil;

public class CrossPromoUtils {
    /**
     * Counter for view IDs on devices below API 17, where View.generateViewId is not available; it
     * starts at 1 so the first ID handed out is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Within this class it is written only by getDeviceID, which stores the Activity it is given.
     */
    public static Activity mContext;
    public static void printLog(String msg) {
    }

    /**
     * LOLLIPOP_MR1 is API 22, so this is true only on API 23 and up, where permissions are granted
     * at runtime.
     */
    private static boolean buildVersionCheck() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Returns the boolean value stating whether the user has permissions granted for a particular permission.
     * @param ctx
     * @param perm
     * @return boolean
     */
    public static boolean hasPermissionGranted(Context ctx, String perm) {
        // On API 22 and below the check is skipped and true is returned, because permissions there
        // are granted at install time.
        return !buildVersionCheck() || ContextCompat.checkSelfPermission(ctx, perm) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isConnectingToInternet(Context ctx) {
        NetworkInfo ni = getNetworkInfo(ctx);
        // getActiveNetworkInfo yields null when there is no active network, so the null test makes
        // that case read as offline.
        return ni != null && ni.isConnected();
    }

    /**
     * The uri argument is used as a package name; getApplicationInfo throws NameNotFoundException
     * when no such package is installed, which maps to false.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    public static NetworkInfo getNetworkInfo(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in this package, and
     * the catch also returns 0, so callers should treat 0 as not found; type is normally one of
     * the ResourceType constants.
     */
    public static int getResId(Context ctx, String resName, String type) {
        try {
            Resources res = ctx.getResources();
            String packageName = ctx.getPackageName();
            int resId = res.getIdentifier(resName, type, packageName);
            return resId;
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }
    }

    /**
     * Does nothing for a null or empty array. The dialog cannot be dismissed by back or an outside
     * tap, so the user must press Next. Its text always lists storage read and write, whatever the
     * array holds.
     */
    public static void showPermissionsDialog(final Context context, final String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setTitle("Permissions Required");
            builder.setCancelable(false);
            builder.setMessage("Following permissions are required for normal operations of this application" + "\n" +
                    "\n" + "\u2022 " + "Write to device storage" + "\n" +
                    "\u2022 " + "Read from device storage" + "\n");

            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    try {
                        if (context instanceof Activity) {
                            // The answer is delivered to the Activity's onRequestPermissionsResult
                            // under GeneralUtil.PERMISSIONS_REQUEST_CODE, the same code
                            // checkPermissions uses.
                            ActivityCompat.requestPermissions((Activity) context, permissions, GeneralUtil.PERMISSIONS_REQUEST_CODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.create().show();
        }
    }

    /**
     * Shows alert dialog with Yes or No to take some action
     *
     * @param mActivity
     * @param mMessage
     */

    public static void showAlertDialog(final Activity mActivity, String mMessage) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(mActivity);
        alertDialogBuilder.setMessage(mMessage);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Opens the system App info screen for this package, where the user can turn
                // permissions on by hand.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(i);
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * When the flag is set, the first four characters are dropped before checking, so the
     * remainder must be exactly 10 characters starting with 7, 8 or 9. For example, ten characters
     * starting with 9 give true, while nine characters or a leading 6 give false.
     */
    public static boolean validateEnterMobileNumber(String strInfo, boolean isOlaRequest) {
        // true if entered value is valid
        boolean isValid = false;
        if (isOlaRequest) {
            strInfo = strInfo.substring(4, strInfo.length());
        }

        if (strInfo.length() > 0) {
            if (strInfo.length() == 10) {
                isValid = strInfo.startsWith("7") || strInfo.startsWith("8") || strInfo.startsWith("9");
            }

        }

        return isValid;
    }

    /**
     * validates the email
     *
     * @param email
     * @return true if email is valid else false
     */

    public static boolean isValidEmail(String email) {
        boolean isValid = false;
        // An empty string returns false without compiling the pattern.
        if (email.length() > 0) {
            String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            isValid = matcher.matches();
        }
        return isValid;
    }



    /**
     * Reads a declare-styleable int array by reflection from the app's generated R$styleable
     * class, found through the package name. Returns null if the class or the field is missing or
     * cannot be read.
     */
    public static int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        try {  // look up the public fields of the app's generated R$styleable class
            for (Field field : Class.forName(context.getPackageName() + ".R$styleable").getFields()) {
                if (field.getName().equals(name)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable t) {
            printLog("callDeclareStyleable: " + t);
        }
        return null;
    }

    /**
     * Assigns a fresh ID to the view and returns it, using the framework generator on API 17 and
     * up and the local counter below that.
     */
    public static int setViewId(View view) {
        int id;
        if (Build.VERSION.SDK_INT < 17) {
            for (; ; ) {
                id = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = id + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // compareAndSet fails if another thread moved the counter since get, and the loop
                // then retries with the new value, so two threads never receive the same ID. For
                // example, when id is 0x00FFFFFF, newValue becomes 0x01000000, exceeds the limit
                // and is reset to 1, while 0x00FFFFFF itself is returned.
                if (sNextGeneratedId.compareAndSet(id, newValue)) break;
            }
        } else id = View.generateViewId();
        view.setId(id);
        return id;
    }

    /**
     * Resource type names passed to getResId as the type argument of getIdentifier.
     */
    public static class ResourceType {
        public static final String LAYOUT = "layout";
        public static final String STYLE = "style";
        public static final String DRAWABLE = "drawable";
        public static final String ID = "id";
        public static final String STRING = "string";
        public static final String STYLEABLE = "styleable";
        public static final String COLOR = "color";
        public static final String DIMEN = "dimen";
    }



    /**
     * Builds a 32-character uppercase hex MD5 digest of the device serial joined with a
     * 15-character string made of the literal 35 and 13 digits, each the length of a Build field
     * modulo 10. For example, a Build.BOARD value of 12 characters contributes the digit 2.
     */
    public static String getUniqueUserID() {
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        String serial = null;
        try {
            // SERIAL is read by reflection, and any failure falls back to the fixed word serial,
            // so the digest then depends only on the Build-length digits.
            serial = Build.class.getField("SERIAL").get(null).toString();
        }
        catch (Exception e) {
            serial = "serial";
        }
        // use the bytes of the serial.
        // Go to hex and pad in case the leading char is zeros

        String m_szUniqueID = serial + m_szDevIDShort;

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] bytes = null;
        if (digest != null) {
            digest.update(m_szUniqueID.getBytes(), 0, m_szUniqueID.length());
            bytes = digest.digest();
        }
        StringBuilder  stringBuilder = new StringBuilder();
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns the signed byte into 0 to 255. Values up to 0xF get a
            // leading zero, so every byte gives two hex digits: 0x0A becomes 0a, then 0A after
            // uppercasing, while -1 becomes ff.
            int b = bytes[j] & 0xFF;
            if (b <= 0xF) {
                stringBuilder.append(0);
            }
            stringBuilder.append(Integer.toHexString(b));
        }

        String strUniqueID = stringBuilder.toString().toUpperCase();
        return strUniqueID;

    }

    /**
     * Works out the same path that getFilePath would give for this URL, without showing its
     * dialog, and deletes the file if it exists. All errors are caught and printed.
     */
    public static void deleteFile(Activity activity, String strPath){
        try {
            // With no slash, lastIndexOf returns -1, so the +1 yields index 0 and the whole string
            // is used as the file name.
            String fileName = strPath.substring(strPath.lastIndexOf("/") + 1);
            String path = CrossPromoUtils.isExternalStorageAvailable() && CrossPromoUtils.hasPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ?
                    Environment.getExternalStorageDirectory() + File.separator + "crossPromoVideo" :
                    activity.getFilesDir().getParent() + File.separator + "crossPromoVideo";

            String finalString = path + "/" + fileName;
            File file = new File(finalString);
            if(file.exists()){
                file.delete();
            }
        }  catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returns the full path of the local copy of the file named by the last segment of strUrl. It
     * may show the settings dialog as a side effect, so it needs a live Activity.
     */
    public static String getFilePath(Activity activity, String strUrl){
        String path = "";
        String fileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);
        String finalString = null;

        // When storage is mounted but the read permission is missing, the app's internal directory
        // is used and the settings dialog is shown.
        if (CrossPromoUtils.isExternalStorageAvailable()) {
            if (CrossPromoUtils.hasPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
                path = Environment.getExternalStorageDirectory() + File.separator + "crossPromoVideo";
            else {
                // getFilesDir().getParent() is the app's private data directory, so this folder
                // sits beside files rather than inside it.
                path = activity.getFilesDir().getParent() + File.separator + "crossPromoVideo";
                CrossPromoUtils.showAlertDialog(activity, "Grant permissions for functioning of app. Go to App settings and turn ON the permissions.");
            }
        } else {
            path = activity.getFilesDir().getParent() + File.separator + "crossPromoVideo";
        }

        finalString = path + "/" + fileName;
        return finalString;


    }

    /**
     * Only the MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
     */
    public static boolean isExternalStorageAvailable() {
        boolean externalStorageAvailable = false;
        String extStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            //Read and Write permissions
            externalStorageAvailable = true;
        }
        return externalStorageAvailable;
    }

    /**
     * Collects WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE, in that order, where they are not
     * yet granted, and asks only for those. Nothing is requested when both are granted or when the
     * context is not an Activity.
     */
    public static void checkPermissions(Context context) {
        //Check the permissions
        try {
            final String[] permissionOrder = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            List<String> requiredPermissions = new ArrayList<String>();
            for (String permission : permissionOrder) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add(permission);
                }
            }

            String[] permissions = requiredPermissions.toArray(new String[requiredPermissions.size()]);

            if (permissions.length > 0) {
                //Show permissions dialog for asking permissions
                //checks whether a rationale should be shown for any of the permissions
                if (context instanceof Activity) {
                    boolean isPermissonShown = false;
                    for (String permission : permissionOrder) {
                        // Stops at the first permission that needs a rationale. If any does, the
                        // explanatory dialog is shown first; otherwise the system prompt is shown
                        // at once.
                        isPermissonShown = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
                        if (isPermissonShown) {
                            break;
                        }
                    }
                    if (isPermissonShown) {
                        showPermissionsDialog(context, permissions);
                    } else {
                        try {
                            if (context instanceof Activity) {
                                ActivityCompat.requestPermissions((Activity) context, permissions, GeneralUtil.PERMISSIONS_REQUEST_CODE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, or an empty string if the lookup throws. It also stores
     * the Activity in mContext.
     */
    public static String getDeviceID(Activity context) {
        String deviceID = "";
        try {
            mContext = context;
            deviceID =  Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return deviceID;
    }
    /**
     * Expects month/day/year before the first space: the day is the second slash field, the month
     * the first and the year the third. For example, 3/21/Y becomes 21st Mar Y.
     */
    public static String getActualDate(String strDate) {
        String actualDate = "";
        String[] date = strDate.split(" ");
        String[] strDate1 = date[0].split("/");
        actualDate = strDate1[1] + CrossPromoUtils.getDayNumberSuffix(Integer.parseInt(strDate1[1])) + " " + CrossPromoUtils.getMonthName(strDate1[0]) + " " + strDate1[2];
        return actualDate;
    }

    /**
     * Replacing spaces with T lets both space-separated and ISO-style timestamps split the same
     * way; the date part is year-month-day. The day text is kept as given, so a day of 05 parses
     * to 5 for the suffix and prints as 05th.
     */
    public static String[] getActualDate(String strPublished , String strExpires) {
        String actualDate [] = new String[2] ;
        strPublished = strPublished.replace(" ", "T");
        strExpires = strExpires.replace(" ", "T");
        String[] strPublish = strPublished.split("T");
        String[] strExpiry = strExpires.split("T");

        String[] strDate1 = strPublish[0].split("-");
        actualDate[0] = strDate1[2] + CrossPromoUtils.getDayNumberSuffix(Integer.parseInt(strDate1[2])) + " " + CrossPromoUtils.getMonthName(strDate1[1]) + " " + strDate1[0];
        strDate1 = strExpiry[0].split("-");
        actualDate[1] = strDate1[2] + CrossPromoUtils.getDayNumberSuffix(Integer.parseInt(strDate1[2])) + " " + CrossPromoUtils.getMonthName(strDate1[1]) + " " + strDate1[0];
        return actualDate;
    }


    private static String getDayNumberSuffix(int day) {
        // 11, 12 and 13 take th, although their last digits would select st, nd and rd.
        if (day >= 11 && day <= 13) {
            return "th";
        }
        // Otherwise the last digit decides: 22 gives nd, 31 gives st, 20 gives th.
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private static String getMonthName(String strMonth) {
        String monthName = "";

        // Pads single-digit months so 3 and 03 both match the 03 case.
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }

        switch (strMonth) {
            case "01":
                monthName = "Jan";
                break;

            case "02":
                monthName = "Feb";
                break;

            case "03":
                monthName = "Mar";
                break;

            case "04":
                monthName = "Apr";
                break;

            case "05":
                monthName = "May";
                break;

            case "06":
                monthName = "Jun";
                break;

            case "07":
                monthName = "Jul";
                break;

            case "08":
                monthName = "Aug";
                break;

            case "09":
                monthName = "Sep";
                break;

            case "10":
                monthName = "Oct";
                break;

            case "11":
                monthName = "Nov";
                break;

            case "12":
                monthName = "Dec";
                break;
        }

        // Returns an empty string for any value outside 01 to 12.
        return monthName;
    }
}
