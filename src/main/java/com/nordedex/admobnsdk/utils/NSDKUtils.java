/*
 * Static helpers that check network connectivity, download a URL into a folder beside the app's
 * files directory, rebuild that local path and delete the file, and read the device's ANDROID_ID
 * setting. downloadFile, getFilePath and deleteFile derive the path the same way, from the text
 * after the URL's last slash, so a file saved by one is found by the others. All diagnostic output
 * goes through log, which stays silent until showLog(true) sets the shared static flag.
 */
package com.nordedex.admobnsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NSDKUtils {

    private static String TAG = "ADMOB_NSDK";
    /**
     * Shared by every log call and false by default, so nothing is printed until showLog(true) is
     * called.
     */
    private static boolean showLog = false;

    /**
     * Returns false when no network is active, because getNetworkInfo then yields null.
     */
    public static boolean isConnectingToInternet(Context context) {
        NetworkInfo networkInfo =
                getNetworkInfo(context);

        return networkInfo != null && networkInfo.isConnected();
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                );

        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Stores the flag for all later log calls and returns the value now in effect.
     */
    public static boolean showLog(boolean flag) {
        if (flag) {
            showLog = true;
        } else {
            showLog = false;
        }
        return showLog;
    }

    public static void downloadFile(Activity activity, String fileUrl) {
        try {
            long startTime = System.currentTimeMillis();

            String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            // The parent of getFilesDir() is the app's data directory, so files go into its HAds
            // subfolder rather than inside files.
            String rootDir = activity.getFilesDir().getParent() + File.separator + "HAds";
            log("e", "NSDKUtils :: downloadFile() :: $$$$$$$$$$$$$$$$$$$$$$$$$ rootDir: " + rootDir + "  && fileName: " + fileName);
            File sddir = new File(rootDir);
            if (!sddir.exists()) {
                // mkdir creates only this last folder; its parent, the app data directory, already
                // exists.
                sddir.mkdir();
            }
            HttpURLConnection c = (HttpURLConnection) new URL(fileUrl).openConnection();
            c.setRequestMethod("GET");
            c.connect();
            FileOutputStream fos = new FileOutputStream(new File(sddir, fileName));
            InputStream is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 1024 bytes is written as soon as it is read.
            while ((len1 = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len1);
            }
            fos.close();

            String videoPath = rootDir + "/" + fileName;
            log("e", "NSDKUtils :: downloadFile() :: $$$$$$$$$$$$$$$$$$$$$$$$$ Stored video path: " + videoPath);
            long lastTime = System.currentTimeMillis();
            // Integer division truncates, so a download taking 1999 ms reports 1 sec.
            log("e", "NSDKUtils :: downloadFile() :: $$$$$$$$$$$$$$$$$$$$$$$$$ download completed in "
                    + ((lastTime - startTime) / 1000) + " sec");
        } catch (Exception e) {
            // Any failure, such as a bad URL, a network error or an I/O error, is only logged and
            // printed; the caller gets no signal.
            log("e", "NSDKUtils :: downloadFile() :: Error....");
            e.printStackTrace();
        }
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the same path that downloadFile writes to, without checking that the file exists.
     */
    public static String getFilePath(Activity activity, String fileUrl) {
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        String rootDir = activity.getFilesDir().getParent() + File.separator + "HAds";
        String filePath = rootDir + "/" + fileName;
        return filePath;
    }

    public static void deleteFile(Activity activity, String fileUrl) {
        try {
            String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            String rootDir = activity.getFilesDir().getParent() + File.separator + "HAds";

            String filePath = rootDir + "/" + fileName;
            log("e", "NSDKUtils :: deleteFile() :: path - " + filePath);
            File file = new File(filePath);
            // A missing file is only logged, so calling this twice for the same URL just logs on
            // the second call.
            if (file.exists()) {
                log("e", "NSDKUtils :: deleteFile() :: File exists: Deleting it...");
                file.delete();
            } else {
                log("e", "NSDKUtils :: deleteFile() :: File does not exists");
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void log(String type, String msg) {
        if (showLog) {
            // Any type other than "e", "v", "i" or "w" is logged at debug level.
            switch (type) {
                case "e":
                    Log.e(TAG, msg);
                    break;
                case "v":
                    Log.v(TAG, msg);
                    break;
                case "i":
                    Log.i(TAG, msg);
                    break;
                case "w":
                    Log.w(TAG, msg);
                    break;
                default:
                    Log.d(TAG, msg);
                    break;
            }
        }
    }

    public static String getUserID(Activity activity) {
        // Stays empty if the lookup throws, so callers receive "" instead of an exception.
        String number = "";
        try {
            number = Settings.Secure.getString(
                    activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return number;
    }
}
