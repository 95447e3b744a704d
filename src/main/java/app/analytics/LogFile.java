/*
 * Appends timestamped, tab-separated log lines to a text file in a folder on external storage, and
 * stops writing once the file reaches a size cap. log only forwards to writeLog, which creates the
 * folder and file on demand and opens the file in append mode for each entry. The paths are public
 * static fields, so reassigning them redirects later writes.
 */
package app.analytics;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogFile {
    public static String DIR_NAME = "AdGydeLog";
    public static String dirPath = Environment.getExternalStorageDirectory() + "/" + DIR_NAME;
    public static String filePath = dirPath + "/" + "logs.txt";
    /**
     * Cap in bytes, 1024 * 1024 = 1,048,576. The size is checked before writing, so a file at
     * 1,048,575 bytes still takes one more full line and can end slightly over the cap.
     */
    public static long maxSize = 1024 * 1024;

    public static void log(String action, String data) {
        writeLog(action, data);
    }

    public static void writeLog(String action, String data) {
        // A null path or null data makes the call a silent no-op.
        if (filePath == null || dirPath == null || data == null) {
            return;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // mkdir creates only the last folder level and its result is ignored. A failure shows
            // up later as an exception in the try block.
            dirFile.mkdir();
        }
        FileOutputStream fos = null;
        File f = new File(filePath);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            if (f.length() < maxSize) {
                fos = new FileOutputStream(f, true);

                Date currentDate = Calendar.getInstance().getTime();
                String date = DateFormat.getDateTimeInstance().format(currentDate);

                String singleLog = date + "\t" + "AdGyde_Log_Start----" + "\t" + action + "\t" + data + "\n";
                fos.write(singleLog.getBytes());
            }
        } catch (Exception e) {
            // Any I/O failure is only logged, with the action as the log tag, and the entry is
            // lost.
            Log.e(action, "SD Card write Problem");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(action, "file close failed");
                }
            }
        }
    }
}
