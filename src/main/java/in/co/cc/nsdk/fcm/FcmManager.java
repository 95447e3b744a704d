/*
 * Turns an incoming push data map into an Android notification, either at once or through an alarm
 * set for a clock time later the same day. In-app messages are passed to InAppManager. Plain
 * pushes go to BasicTextPushTask, which resolves icons in the background and then builds a
 * notification with tap and swipe broadcasts and a chosen sound. Advanced pushes are parsed by
 * sendPushNow into the shared NotificationPayload; their images are downloaded and cached, and
 * CarouselNotification draws them on the main thread. sendPush sets the shared context, payload
 * and serialised JSON, and the other methods read them, so it has to run first.
 */
package in.co.cc.nsdk.fcm;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.inapp.InAppManager;
import in.co.cc.nsdk.fcm.payload.Action;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.fcm.payload.CarouselNotification;
import in.co.cc.nsdk.fcm.payload.NotificationAction;
import in.co.cc.nsdk.fcm.payload.NotificationId;
import in.co.cc.nsdk.fcm.payload.NotificationImageGroup;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose instance fields hold the push currently being handled. BasicTextPushTask reads
 * payload and fcmPayLoadJson when onPostExecute runs, not when the task starts, so it sees
 * whatever values sendPush last stored.
 */
public class FcmManager {
    private static final String TAG=FcmManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static FcmManager fcmInstance;
    /**
     * Static, so it is shared across the whole process. init sets it, and each non-in-app sendPush
     * call overwrites it. Every notification, alarm, download and resource call here goes through
     * it, so one of those two methods must run before anything else.
     */
    private static Context mContext;
    /**
     * Replaced with a fresh NotificationPayload at the start of each non-in-app sendPush. The text
     * path reads only its message id from it. sendPushNow fills it completely and hands it to
     * CarouselNotification.
     */
    private NotificationPayload payload= null;
    /**
     * Gson serialisation of the received map. It rides in the open and delete broadcast bundles
     * and in the alarm extra, so those receivers get the original push data back as a JSON object
     * string.
     */
    private String fcmPayLoadJson;
    /**
     * Holds the sound chosen for the text push being built. The download thread also rewrites it
     * on every polling pass, so its value depends on which step last ran.
     */
    private Uri defaultSoundUri = null;
    /**
     * Every channel created in this file on Android 8 and later uses this one id. Creating a
     * channel again under an existing id only updates its name and description, so repeated
     * creation is harmless.
     */
    public static String CHANNEL_ID = "123";
    public static ArrayList<Map<String, String>> allPushSavedArrayList = new ArrayList<>();

    /**
     * Returns the same instance on every call after the first, which allocates it.
     */
    public static FcmManager getInstance() {
        if(fcmInstance==null) {
            fcmInstance = new FcmManager();
        }

        return fcmInstance;
    }

    /**
     * Stores the context used for building and scheduling notifications.
     *
     * @param context Application context
     */
    public static void init(Context context) {
        // sendPush later replaces this with its own context argument, so this value only serves
        // until the first non-in-app push arrives.
        FcmManager.mContext = context;
    }

    /**
     * Resolves the text push's decoration in doInBackground and builds and posts the notification
     * in onPostExecute, which runs on the main thread. The two methods are linked only through the
     * six-slot Object array, so its slot order is the contract between them.
     */
    class BasicTextPushTask extends AsyncTask<JSONObject, Void, Object[]> {

        @Override
        protected Object[] doInBackground(JSONObject... params) {
            // Each of "smallIcon", "largeIcon", "bigIcon" and "sound" may be missing, as in an
            // advanced push: its slot is then null.
            if (params != null && params[0] != null) {
                // Any failure in the decoration helpers is printed, and the task then falls
                // through to the all-null result below instead of crashing the task.
                try {
                    // Slot order is 0 title, 1 subtitle, 2 small icon resource id, 3 large icon
                    // bitmap, 4 big icon bitmap, 5 sound object. optString gives "" for a missing
                    // title or subtitle.
                    return new Object[]{
                            params[0].optString("title"),
                            params[0].optString("subtitle"),
                            GeneralUtil.getResourceIdFromDecoration(mContext, params[0].optJSONObject("smallIcon")),
                            GeneralUtil.getBitmapFromDecoration(mContext, params[0].optJSONObject("largeIcon")),
                            GeneralUtil.getBitmapFromDecoration(mContext, params[0].optJSONObject("bigIcon")),
                            params[0].optJSONObject("sound")
                    };
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // An all-null result still reaches onPostExecute. That yields a notification with null
            // title and text, the system tone, and no small icon from the payload.
            return new Object[]{null, null, null, null, null, null};
        }

        @Override
        protected void onPostExecute(Object[] params) {
            try {
                super.onPostExecute(params);

                // Creating a notification ID dynamically
                final int notificationId = NotificationId.getID();
                // Create Intent
                Intent intentBasic = new Intent(mContext, FCMAnalyticsBroadcastReceiver.class);
                // The bundle travels under the INTENT_IDENTIFIER extra. The "open" key marks a
                // tap, as opposed to the "delete" key used for swipes below.
                Bundle bundleBasic = new Bundle();
                bundleBasic.putInt(AppConstants.NOTIFICATION_ID, notificationId);
                bundleBasic.putString("open", "open");
                bundleBasic.putString("push_type", "text");
                // payload is read here at post time. This is the message id of the latest push
                // that sendPush handled.
                bundleBasic.putString("MESSAGE_ID", payload.getNotificationMessageId());
                bundleBasic.putString("FCM_JSON_PAYLOAD", fcmPayLoadJson);
                // Open and delete use different actions. As a result, the open intent of id 5
                // (request code 16) and the delete intent of id 6 (request code 16) remain
                // separate PendingIntents even though their codes collide.
                intentBasic.setAction("in.co.cc.nsdk.fcm.intent.OPEN");
                intentBasic.putExtra("INTENT_IDENTIFIER", bundleBasic);

                // Setting Pending intent
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                        notificationId + 11, intentBasic,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                //For swipe Event
                Intent intentBasicDel = new Intent(mContext, FCMAnalyticsBroadcastReceiver.class);
                Bundle bundleSwipeDel = new Bundle();
                bundleSwipeDel.putInt(AppConstants.NOTIFICATION_ID, notificationId);
                bundleSwipeDel.putString("delete", "delete");
                bundleSwipeDel.putString("push_type", "text");
                bundleSwipeDel.putString("MESSAGE_ID", payload.getNotificationMessageId());
                bundleSwipeDel.putString("FCM_JSON_PAYLOAD", fcmPayLoadJson);
                intentBasicDel.setAction("in.co.cc.nsdk.fcm.intent.DELETE");
                intentBasicDel.putExtra("INTENT_IDENTIFIER", bundleSwipeDel);

                // Setting Pending intent
                PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext,
                        notificationId + 10, intentBasicDel,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Without a sound object the push sounds the system tone, as an advanced push does.
                JSONObject soundObject = (JSONObject) params[5];
                String strSoundValue = "";
                // A sound object without "type" or "value" makes getString throw here. The outer
                // catch then logs the failure, and no notification is shown.
                String strSoundType = soundObject == null ? "default" : soundObject.getString("type");
                if (soundObject != null) strSoundValue = soundObject.getString("value");

                NLog.e("FcmManager :: TEXT PUSH :: soundType :: "+strSoundType+"    &&&    soundValue :: "+strSoundValue);

                Resources res = mContext.getResources();
                // The launcher drawable, looked up by name, is the fallback large icon. Slot 3
                // replaces it further down when that slot holds a Bitmap.
                int largeIcon = NSDKGeneralUtil.getResId(mContext, "ic_launcher_icon", "drawable");
                Bitmap bitmap = BitmapFactory.decodeResource(res, largeIcon);

                // The builder is created without a channel id. The Android 8+ blocks below add
                // CHANNEL_ID before notify.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                        .setLargeIcon(bitmap)
                        .setContentTitle((String) params[0])
                        .setContentText((String) params[1])
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setDeleteIntent(deletePendingIntent);

                if (strSoundType.equalsIgnoreCase("default")) {
                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                } else if (strSoundType.equalsIgnoreCase("unique")) {
                    int resourceId = NSDKGeneralUtil.getResId(mContext, strSoundValue, "raw");
                    defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + resourceId);
                } else {
                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                //custom sound type plays a sound file downloaded from the given url
                if (strSoundType.equalsIgnoreCase("custom")) {
                    String strDownloadMp3Url = strSoundValue;

                    String soundFileName = strSoundValue.substring(strSoundValue.lastIndexOf("/") + 1, strSoundValue.length());
                    String[] nameUrls = soundFileName.split("\\.");

                    NLog.e("FcmManager :: File name :: " + soundFileName + "  &&  nameUrls.length :: " + nameUrls.length);

                    for (int i = 0; i < nameUrls.length; i++) {
                        NLog.e("FcmManager :: nameUrls[" + i + "] :: " + nameUrls[i]);
                    }
                    String strGameName = nameUrls[0];
                    String extention = "." + nameUrls[1];

                    // If the helper reports the file already present, the push sounds that file at
                    // once. Otherwise the file is downloaded first and the push appears only after
                    // the download finishes.
                    boolean fileExists = GeneralUtil.checkFileExist(strGameName, extention);

                    if (fileExists) {
                        // Both branches build <root>/download/<name><extension>. The data
                        // directory is the root only when the storage state string is null.
                        if (Environment.getExternalStorageState() == null) {
                            //create a default path to your internal storage
                            defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strGameName + extention));
                        } else {
                            defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strGameName + extention));
                        }
                        NLog.e("FcmManager :: .....File exists....File path :: " + String.valueOf(defaultSoundUri));

                        builder.setSound(defaultSoundUri);

                        // The small icon is applied only when slot 2 holds an Integer resource id.
                        // Without it the builder keeps no small icon of its own.
                        if (params[2] != null && (params[2] instanceof Integer)) {
                            builder.setSmallIcon((Integer) params[2]);
                        }

                        if (params[3] != null && (params[3] instanceof Bitmap)) {
                            builder.setLargeIcon((Bitmap) params[3]);
                        }

                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                        // Android 8 and later need a channel on the notification. The channel name
                        // and description come from string resources looked up by name, so both
                        // resources must exist or getString throws into the outer catch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String channelName = mContext.getResources().getString(NSDKGeneralUtil.getResId(mContext,"default_notification_channel_id", "string"));
                            String channelDescription = mContext.getResources().getString(NSDKGeneralUtil.getResId(mContext,"default_notification_channel_des", "string"));
                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationChannel.setDescription(channelDescription);
                            // The manager is fetched again through the class-typed
                            // getSystemService. The channel is then created on it before the
                            // notification is posted to that channel.
                            notificationManager = mContext.getSystemService(NotificationManager.class);
                            builder.setChannelId(CHANNEL_ID);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        // The notification is posted under the same id that the open and delete
                        // bundles carry, so their receivers can refer to this notification.
                        notificationManager.notify(notificationId, builder.build());
                    } else {
                        NLog.e("FcmManager :: GameName: " + strGameName + "  &&  Download url :: " + strDownloadMp3Url);

                        try {
                            //set downloadmanager
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strDownloadMp3Url.trim()));
                            request.allowScanningByMediaScanner();
                            // The system shows its own download notification when the transfer
                            // completes, separate from the push built here.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strGameName.toLowerCase(Locale.ENGLISH) + extention);

                            //get download service and enqueue file
                            final DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            // The id returned by enqueue is the only link to this download. The
                            // polling thread filters its queries by it.
                            final long downloadId = manager.enqueue(request);

                            //poll the download and show the notification once it has completed
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean downloading = true;

                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);

                                        Cursor cursor = manager.query(q);
                                        // The filter is on a single id, so the first row is this
                                        // download's row.
                                        cursor.moveToFirst();
                                        int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                            downloading = false;
                                        }
                                        // Progress in percent, for example 512 of 2048 bytes gives
                                        // 25. It is computed with int arithmetic, so fractions are
                                        // truncated.
                                        final int dl_progress = bytes_downloaded * 100 / bytes_total;

                                        int downloadProgress = Math.abs(dl_progress);
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {

                                            NLog.e("FcmManager :: -------------- Mp3 downloaded successfully ------------");
                                            // defaultSoundUri holds the system tone on the first
                                            // pass and the downloaded file path only after the end
                                            // of a pass has re-derived it. A download that is already
                                            // complete on the first query therefore sounds the
                                            // system tone.
                                            builder.setSound(defaultSoundUri);

                                            if (!strSoundType.equalsIgnoreCase("none")) {
                                                builder.setSound(defaultSoundUri);
                                            }

                                            if (params[2] != null && (params[2] instanceof Integer)) {
                                                builder.setSmallIcon((Integer) params[2]);
                                            }

                                            if (params[3] != null && (params[3] instanceof Bitmap)) {
                                                builder.setLargeIcon((Bitmap) params[3]);
                                            }
                                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                                            // The int cast keeps the low 32 bits of the
                                            // millisecond clock, so this id can be negative. It
                                            // differs from the notificationId stored in the open
                                            // and delete bundles.
                                            int notificationID = (int) System.currentTimeMillis();

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                String channelName = mContext.getResources().getString(NSDKGeneralUtil.getResId(mContext,"default_notification_channel_id", "string"));
                                                String channelDescription = mContext.getResources().getString(NSDKGeneralUtil.getResId(mContext,"default_notification_channel_des", "string"));
                                                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                                                notificationChannel.setDescription(channelDescription);
                                                notificationManager = mContext.getSystemService(NotificationManager.class);
                                                builder.setChannelId(CHANNEL_ID);
                                                notificationManager.createNotificationChannel(notificationChannel);
                                            }
                                            notificationManager.notify(notificationID, builder.build());
                                        }

                                        if (Environment.getExternalStorageState() == null) {
                                            //create a default path to your internal storage
                                            defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strGameName + extention));
                                        } else {
                                            defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strGameName + extention));
                                        }
                                        // Each pass closes its own cursor before the next query
                                        // opens a new one.
                                        cursor.close();
                                    }
                                }
                            }).start();

                        } catch (Exception e) {
                            // Failures while building or enqueuing the request are printed, and no
                            // notification is posted for this push.
                            System.out.println("Exception while downloading..." + e.getMessage());
                        }
                    }
                } else {
                    // Every non-custom type lands here. "none" leaves the builder without a sound.
                    // Every other type uses the URI chosen above, for example the raw resource for
                    // "unique".
                    if (!strSoundType.equalsIgnoreCase("none")) {
                        builder.setSound(defaultSoundUri);
                    }

                    if (params[2] != null && (params[2] instanceof Integer)) {
                        builder.setSmallIcon((Integer) params[2]);
                    }

                    if (params[3] != null && (params[3] instanceof Bitmap)) {
                        builder.setLargeIcon((Bitmap) params[3]);
                    }
                    NLog.e("FcmManager :: .....Sound file path :: " + String.valueOf(defaultSoundUri));

                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelName = mContext.getResources().getString(NSDKGeneralUtil.getResId(mContext,"default_notification_channel_id", "string"));
                        String channelDescription = mContext.getResources().getString(NSDKGeneralUtil.getResId(mContext,"default_notification_channel_des", "string"));
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription(channelDescription);
                        notificationManager = mContext.getSystemService(NotificationManager.class);
                        builder.setChannelId(CHANNEL_ID);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    // The notification is posted under notificationId, matching the tap and swipe
                    // bundles.
                    notificationManager.notify(notificationId, builder.build());
                }
            } catch (Throwable throwable) {
                // Anything thrown above, such as a bad sound object, a missing string resource or
                // a failed cast, ends here. The push is then dropped with a log line.
                throwable.printStackTrace();
                NLog.e("Unable to display notification");
            }
        }
    }

    /**
     * Both strings are parsed as HH:mm on the same base day, and the method returns push time
     * minus current time in milliseconds. With now "09:15" and push "10:30", it returns 4,500,000.
     * With push "08:00", it returns -4,500,000. Times are never rolled into the next day.
     */
    private long calculateDiff(String strPushTime, String currentTime) {
        SimpleDateFormat sdf = null;
        long diff = 0;

        try {
            // SimpleDateFormat uses the default locale here. Both inputs are produced by HH:mm
            // formatting, so they are digits only.
            sdf = new SimpleDateFormat("HH:mm");

            Date d1 = sdf.parse(currentTime);
            Date d2 = sdf.parse(strPushTime);

            diff = d2.getTime() - d1.getTime();

            // These parts are computed only for logging. For a negative difference each part comes
            // out negative or zero.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;

            NLog.e("FcmManager :: Hours: " +diffHours+ "  &&&&      Mins: " +diffMinutes+ "  &&&&&     Seconds: " +diffSeconds);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns 0, which sendPushLater treats as a push not to schedule.
            diff = 0;
        }

        return diff;
    }

    /**
     * Entry point for a received data message. It stores the context, serialises the map as the
     * JSON carried by every intent and alarm, and resets the shared payload. The "displayWhen",
     * "advanced", "type" and "messageId" keys are required, and a missing key drops the whole push
     * in the catch. An in-app message ("type" inapp) goes to InAppManager instead.
     */
    public void sendPush(Context context, Map<String, String> message_map) {
        // The comparison is made on the constant, so a map without "type" simply fails this check
        // instead of throwing. This check runs before the shared fields are set, so in-app
        // messages leave them untouched. A null map throws here, outside the try.
        if ("inapp".equalsIgnoreCase(message_map.get("type"))) {
            InAppManager.getInstance().showInAppCampaign(context, message_map);
            return;
        }
        try {
            NLog.e("FcmManager :: %%%%%%%%%%%%%%%%%%%%%% Entering sendPush() %%%%%%%%%%%%%%%%% ");
            // The shared state is set before branching. BasicTextPushTask, sendPushNow and
            // sendPushLater all read these three fields instead of receiving them as arguments.
            mContext = context;
            fcmPayLoadJson = new Gson().toJson(message_map);
            payload = new NotificationPayload();

            NLog.e("FcmManager :: JSON_OBJECT response :: " + message_map.toString());
            JSONObject jsonObject = new JSONObject(message_map);
            String strDisplayWhen = jsonObject.getString("displayWhen");
            String strIsAdvanced = jsonObject.getString("advanced");
            String strType = jsonObject.getString("type");
            payload.setNotificationMessageId(jsonObject.getString("messageId"));
            NLog.e("FcmManager :: strDisplayWhen: " + strDisplayWhen);
            NLog.e("FcmManager :: strIsAdvanced: " + strIsAdvanced);
            NLog.e("FcmManager :: strType: " + strType);

            // Only "true", in any letter case, takes the advanced route. Any other value, such as
            // "false" or "yes", takes the plain route.
            if (strIsAdvanced.equalsIgnoreCase("true")) {
                // Only "NOW", in any letter case, shows the push at once. Any other value
                // schedules it, and then "displayTime" and "displayMeridian" must also be present
                // or the catch drops the push.
                if (strDisplayWhen.equalsIgnoreCase("NOW")) {
                    // The impression is logged before the notification is built, so it counts even
                    // if building the notification later fails.
                    sendImpressionPushEvent(message_map);
                    sendPushNow(message_map);
                } else {
                    NLog.e("FcmManager :: ******* Schedule Timer ********* Advanced variable is True");

                    String strDisplayTime = jsonObject.getString("displayTime");
                    String strDisplayMeridian = jsonObject.getString("displayMeridian");
                    NLog.e("FcmManager :: strDisplayTime: " + strDisplayTime);
                    NLog.e("FcmManager :: strDisplayMeridian: " + strDisplayMeridian);
                    // Scheduled pushes log no impression here. The alarm carries only the payload
                    // JSON and an id.
                    sendPushLater(strDisplayTime, strDisplayMeridian, message_map);
                }
            } else {
                if (strDisplayWhen.equalsIgnoreCase("NOW")) {
                    // Only the "decoration" entry is acted on. A plain push without it shows
                    // nothing and logs no impression. If its value is not valid JSON, the
                    // impression is logged but the JSONObject constructor throws and the push is
                    // skipped.
                    for (Map.Entry<String, String> entry : message_map.entrySet()) {
                        String key = entry.getKey();

                        switch (key) {
                            case "decoration":
                                try {
                                    sendImpressionPushEvent(message_map);
                                    sendBasicTextPush(new JSONObject(entry.getValue()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    NLog.e("FcmManager :: ******* Schedule Timer ********* Advanced variable is False");

                    String strDisplayTime = jsonObject.getString("displayTime");
                    String strDisplayMeridian = jsonObject.getString("displayMeridian");
                    NLog.e("FcmManager :: strDisplayTime: " + strDisplayTime);
                    NLog.e("FcmManager :: strDisplayMeridian: " + strDisplayMeridian);
                    // Plain and advanced scheduled pushes are handed to sendPushLater identically.
                    // The advanced flag survives only inside the serialised payload.
                    sendPushLater(strDisplayTime, strDisplayMeridian, message_map);
                }
            }
        } catch (Throwable t) {
            // A missing required key or a failure in the chosen branch is printed here, and
            // nothing is shown.
            t.printStackTrace();
        }
    }

    /**
     * execute runs doInBackground on AsyncTask's background executor and delivers its array to
     * onPostExecute on the main thread. Failures to start the task are printed.
     */
    private void sendBasicTextPush(JSONObject object) {
        try {
            new BasicTextPushTask().execute(object);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Logs the nz_notification_impression analytics event. "messageId" is required: without it
     * getString throws and no event is sent. Every other field falls back to "" when absent, so
     * the bundle always has the same keys.
     */
    private void sendImpressionPushEvent(Map<String, String> fcmPayload) {
        try {
            /*Firebase Analytic Event for Impression*/
            JSONObject jsonObjectHeader = new JSONObject(fcmPayload);
            String tempMsgId = jsonObjectHeader.getString("messageId");

            String tempCampaignId = (jsonObjectHeader.has("campaignId")) ? jsonObjectHeader.getString("campaignId") : "";
            String tempCampaignName = (jsonObjectHeader.has("campaignName")) ? jsonObjectHeader.getString("campaignName") : "";
            String tempAppId = (jsonObjectHeader.has("appId")) ? jsonObjectHeader.getString("appId") : "";
            String tempAppName = (jsonObjectHeader.has("appName")) ? jsonObjectHeader.getString("appName") : "";
            String tempDisplayWhen = (jsonObjectHeader.has("displayWhen")) ? jsonObjectHeader.getString("displayWhen") : "";
            String tempTopic = (jsonObjectHeader.has("topic")) ? jsonObjectHeader.getString("topic") : "";
            String tempCampaignType = (jsonObjectHeader.has("type")) ? jsonObjectHeader.getString("type") : "";
            String tempVariantId = (jsonObjectHeader.has("variantId")) ? jsonObjectHeader.getString("variantId") : "";
            String tempVariantName = (jsonObjectHeader.has("variantName")) ? jsonObjectHeader.getString("variantName") : "";

            NLog.e("tempMsgId :: " +tempMsgId+ "  &&  campaignId:" +tempCampaignId+
                    "  &&  campaignName:" +tempCampaignName+
                    "  &&    &&  appId:" +tempAppId+
                    "  &&    &&  displayWhen:" +tempDisplayWhen+
                    "  &&    &&  topic:" +tempTopic+
                    "  &&    &&  Type:" +tempCampaignType
            );

            Bundle bundleImpression = new Bundle();
            bundleImpression.putString("nz_msg_id", tempMsgId);
            // "date" comes from the SDK's current-date helper. "event_time" is the epoch
            // millisecond clock as a string.
            bundleImpression.putString("date", NAZARASDK.Util.getCurrentDate());
            bundleImpression.putString("campaign_id", tempCampaignId);
            bundleImpression.putString("campaign_name", tempCampaignName);
            bundleImpression.putString("variant_id", tempVariantId);
            bundleImpression.putString("variant_name", tempVariantName);
            bundleImpression.putString("app_id", tempAppId);
            bundleImpression.putString("app_name", tempAppName);
            bundleImpression.putString("topic", tempTopic);
            bundleImpression.putString("campaign_type", tempCampaignType);
            bundleImpression.putString("display_when", tempDisplayWhen);
            bundleImpression.putString("event_time", ""+System.currentTimeMillis());

            // Both branches set the same user id and device_id property before logging. The else
            // branch first calls initFirebaseAnalytics; if mFirebaseAnalytics is still null after
            // that, setUserId throws and the catch drops the event.
            if(FirebaseManager.mFirebaseAnalytics != null) {
                NLog.e("---------- mFirebaseAnalytics is not  null -------- nz_notification_impression");

                String fcmPushFirebaseUserId = NAZARASDK.FirebaseNSDK.getFirebaseUserId();

                FirebaseManager.mFirebaseAnalytics.setUserId(fcmPushFirebaseUserId);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id",NAZARASDK.Util.getUserId());

                NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : "+fcmPushFirebaseUserId+" -------- "+"device_id : "+ NAZARASDK.Util.getUserId());
            }
            else{
                NLog.e("---------- mFirebaseAnalytics is null -------- nz_notification_impression");

                NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();

                String fcmPushFirebaseUserId = NAZARASDK.FirebaseNSDK.getFirebaseUserId();

                FirebaseManager.mFirebaseAnalytics.setUserId(fcmPushFirebaseUserId);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id",NAZARASDK.Util.getUserId());

                NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : "+fcmPushFirebaseUserId+" -------- "+"device_id : "+ NAZARASDK.Util.getUserId());
            }

            //Push Impression
            NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_impression", bundleImpression);
        } catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Converts a 12-hour time plus meridian into HH:mm, measures its distance from the current
     * minute, and sets one wake-up alarm that broadcasts the payload to
     * AlarmManagerBroadcastReceiver. For example, "07:30" with "PM" becomes "19:30"; at 18:00 the
     * difference is 5,400,000 ms, or 90 minutes.
     */
    private void sendPushLater(String strPushTime, String strMeridian, Map<String, String> fcmPayload) {
        try {
            SimpleDateFormat hhmma = new SimpleDateFormat("HH:mm");
            // Locale.ENGLISH makes "AM" and "PM" parse whatever the device language is.
            SimpleDateFormat hhmmA = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            //Take time and meridian from the payload and convert them to 24-hour time
            Date d = hhmmA.parse(strPushTime + " " + strMeridian);
            System.out.println(hhmmA.format(d) + " = " + hhmma.format(d));
            final String strTimeSend = hhmma.format(d);

            //get the current time (HH:MM)
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);

            // Create an instance of SimpleDateFormat used for formatting the string representation of date according to the chosen pattern
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            String currentTime = df.format(calendar.getTime());
            System.out.println("currentTime = " + currentTime + "  &&  scheduledTime = " + strTimeSend);

            //find out the difference between the two time
            long diff = calculateDiff(strTimeSend, currentTime);
            System.out.println("Remaining time in Milliseconds = " + diff);

            // A time earlier in the day, the current minute itself, or a parse failure (all giving
            // 0 or less) schedules nothing and only logs. There is no rollover to the next day.
            if (diff > 0) {
                long timeToSetAlarm = diff;
                System.out.println("timeToSetAlarm in milliseconds = [" + timeToSetAlarm + "]");
                System.out.println("time left in minutes = [" + (timeToSetAlarm / (1000 * 60)) + "]");

                Intent intentAlarm = new Intent(mContext, AlarmManagerBroadcastReceiver.class);
                // The notification id is drawn now, at scheduling time, and sent with the
                // serialised payload for the receiver.
                intentAlarm.putExtra("SCHEDULE_NOTIFICATION_ID", NotificationId.getID());
                intentAlarm.putExtra("SCHEDULE_NOTIFICATION_PAYLOAD", fcmPayLoadJson);
                // A random request code keeps this PendingIntent from matching an earlier alarm's.
                // Under FLAG_UPDATE_CURRENT, a match would reuse that PendingIntent and overwrite
                // its extras, cancelling the earlier schedule in effect.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, GeneralUtil.randomNumber(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
                /*start the alarm timeToSetAlarm milliseconds from now*/
                long timeAtButtonClick = System.currentTimeMillis();
                // The difference was measured from the start of the current minute, since the
                // seconds were dropped, but it is added to the full clock. So at 18:00:40 with
                // target 19:30, the alarm fires at 19:30:40.
                long timeToShow = timeAtButtonClick + timeToSetAlarm;

                // On API 23+ the alarm can fire during Doze. On API 19 to 22, setExact is needed
                // because set became inexact from KitKat. Older releases treat set as exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeToShow, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeToShow, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, timeToShow, pendingIntent);
                }
            } else {
                NLog.e("FcmManager :: ******** PUSH already Scheduled and sent********** ");
            }
        } catch (Exception e) {
            // An unparseable time or meridian lands here, and the push is never scheduled.
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared payload from "decoration" and "advancedAttributes", collects buttons and
     * image groups, and downloads images into a private per-notification directory and the memory
     * cache under keys "<id>_<i>". It then posts CarouselNotification on the main thread. Image
     * fetches block the calling thread until each one finishes.
     */
    private void sendPushNow (final Map<String, String> fcmPayload) {
        try {
            ArrayList<Action> actionList_Animated_Banner;
            ArrayList<NotificationImageGroup> imageGroupArrayList_Animation;
            // The image list stays empty unless the display type is animation or animated_banner,
            // so the first download loop below only does work for those types.
            ArrayList<String> imageBitmap = new ArrayList<>();
            actionList_Animated_Banner = new ArrayList<>();
            // The image groups stay null except for the two animation types, and setImages later
            // receives that null.
            imageGroupArrayList_Animation = null;

            // Map iteration order is not fixed, but the two recognised keys fill separate parts of
            // payload. Other keys are ignored.
            for(Map.Entry<String, String> entry : fcmPayload.entrySet()) {
                String key = entry.getKey();

                switch (key) {
                    case "decoration":
                        try {
                            JSONObject jsonObjectDescriptor = new JSONObject(entry.getValue());
                            // "title" and "subtitle" are required. Without them getString throws,
                            // the remaining decoration fields are skipped, and payload stays
                            // partly filled.
                            payload.setTitle(jsonObjectDescriptor.getString("title"));
                            payload.setMessage(jsonObjectDescriptor.getString("subtitle"));

                            // Sound and icons are optional. When one is absent, payload keeps
                            // whatever NotificationPayload holds for it.
                            if (jsonObjectDescriptor.has("sound")) {
                                JSONObject sound = jsonObjectDescriptor.getJSONObject("sound");
                                payload.setSoundType(sound.getString("type"));
                                payload.setSoundValue(sound.getString("value"));
                            }

                            if (jsonObjectDescriptor.has("smallIcon")) {
                                JSONObject smallIcon = jsonObjectDescriptor.getJSONObject("smallIcon");
                                payload.setSmallIconType(smallIcon.getString("type"));
                                payload.setSmallIconName(smallIcon.getString("value"));
                            }

                            if (jsonObjectDescriptor.has("bigIcon")) {
                                JSONObject bigIcon = jsonObjectDescriptor.getJSONObject("bigIcon");
                                payload.setBigIconType(bigIcon.getString("type"));
                                payload.setBigIconURL(bigIcon.getString("value"));
                            }

                            if (jsonObjectDescriptor.has("largeIcon")) {
                                JSONObject largeIcon = jsonObjectDescriptor.getJSONObject("largeIcon");
                                payload.setLargeIconType(largeIcon.getString("type"));
                                payload.setLargeIconURL(largeIcon.getString("value"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "advancedAttributes":
                        try {
                            JSONObject jObjAdvancedAttr = new JSONObject(entry.getValue());

                            // Layout, notification type, background colour and refresh interval
                            // are each copied only when present.
                            if (jObjAdvancedAttr.has("layout")) {
                                payload.setLayoutType(jObjAdvancedAttr.getString("layout"));
                            }

                            if (jObjAdvancedAttr.has("notificationType")) {
                                String notificationType = jObjAdvancedAttr.getString("notificationType");
                                payload.setDisplayType(notificationType);
                            }

                            if (jObjAdvancedAttr.has("pushBackgroundColour")) {
                                payload.setPushBgColor(jObjAdvancedAttr.getString("pushBackgroundColour"));
                            }

                            if (jObjAdvancedAttr.has("refreshInterval")) {
                                payload.setRefreshInterval(jObjAdvancedAttr.getString("refreshInterval"));
                            }

                            //For Basic, Banner & Text Push only ..
                            JSONArray jsonArrayShowcase = jObjAdvancedAttr.getJSONArray("showcase");

                            // Basic, banner and text types read only the first showcase entry.
                            if (payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("text")) {

                                if (jsonArrayShowcase.getJSONObject(0).has("image")) {
                                    // A banner keeps the image only when the layout is
                                    // animated_banner or banner, and it also stores the image as a
                                    // one-item bitmap list. Other types store just the image URL.
                                    if (payload.getDisplayType().equalsIgnoreCase("banner")) {
                                        if (payload.getlayoutType().equalsIgnoreCase("animated_banner") || payload.getlayoutType().equalsIgnoreCase("banner")) {
                                            payload.setImageUrl(jsonArrayShowcase.getJSONObject(0).getString("image"));

                                            ArrayList<String> tempImageGroupArrayList = new ArrayList<>();
                                            tempImageGroupArrayList.add(jsonArrayShowcase.getJSONObject(0).getString("image"));
                                            payload.setArrayListImageBitmap(tempImageGroupArrayList);
                                        }
                                    } else {
                                        payload.setImageUrl(jsonArrayShowcase.getJSONObject(0).getString("image"));
                                        NLog.e("FcmManager :: ImageURL :: " + payload.getImageUrl());
                                    }
                                }

                                // The first entry's deep link becomes the notification's tap
                                // target. Without one, only a log line is written.
                                if (jsonArrayShowcase.getJSONObject(0).has("deepLink")) {
                                    JSONObject tempJsonObjectDeeplink = jsonArrayShowcase.getJSONObject(0).getJSONObject("deepLink");
                                    payload.setDeepLinkType(tempJsonObjectDeeplink.getString("type"));
                                    payload.setDeepLinkValue(tempJsonObjectDeeplink.getString("value"));
                                } else {
                                    NLog.e("FcmManager :: Deeplink not available :: Showcase 11:: Not set from Dashboard ");
                                }

                                // Each button needs "bTextColour", "bText" and "bgColour". A
                                // button without "deepLink" is logged and dropped: of three
                                // buttons where the middle one lacks a link, two become actions.
                                if (jsonArrayShowcase.getJSONObject(0).has("buttons")) {
                                    JSONArray jsonarrayButtons = jsonArrayShowcase.getJSONObject(0).getJSONArray("buttons");

                                    for(int j = 0; j < jsonarrayButtons.length(); j++) {
                                        Action action1 = new Action();
                                        JSONObject tempJsonObjButtons = jsonarrayButtons.getJSONObject(j);

                                        action1.setColor(tempJsonObjButtons.getString("bTextColour"));
                                        action1.setText(tempJsonObjButtons.getString("bText"));
                                        action1.setBg_color(tempJsonObjButtons.getString("bgColour"));

                                        if (tempJsonObjButtons.has("deepLink")) {
                                            JSONObject objDeepLink = tempJsonObjButtons.getJSONObject("deepLink");

                                            action1.setDeepLinkType(objDeepLink.getString("type"));
                                            action1.setDeepLinkValue(objDeepLink.getString("value"));
                                            actionList_Animated_Banner.add(action1);
                                        } else {
                                            NLog.e("FcmManager :: Deeplink not available :: Buttons 11:: Not set from Dashboard ");
                                        }
                                    }
                                }
                            }

                            // The animation types walk every showcase entry, not only the first.
                            if (payload.getDisplayType().equalsIgnoreCase("animation") || payload.getDisplayType().equalsIgnoreCase("animated_banner")) {
                                imageGroupArrayList_Animation = new ArrayList<>();
                                // the collected image list only replaces imageBitmap once the whole showcase is parsed
                                ArrayList<String> animationImages = new ArrayList<>();
                                ArrayList<String> imageAnimationUrls = new ArrayList<>();

                                for (int i = 0; i < jsonArrayShowcase.length(); i++) {

                                    // The sequence and image lists grow only for entries that have
                                    // "sequence", and always together. Index k in one therefore
                                    // pairs with index k in the other, which the map built below
                                    // relies on.
                                    if (jsonArrayShowcase.getJSONObject(i).has("sequence")) {
                                        imageAnimationUrls.add(jsonArrayShowcase.getJSONObject(i).getString("sequence"));
                                        payload.setSequenceArrayList(imageAnimationUrls);

                                        animationImages.add(jsonArrayShowcase.getJSONObject(i).getString("image"));
                                        payload.setArrayListImageBitmap(animationImages);
                                    }

                                    // Every entry becomes an image group whether or not it has a
                                    // sequence. "image" is required, or getString throws and the
                                    // rest of the showcase is skipped.
                                    NotificationImageGroup imageGroup = new NotificationImageGroup();
                                    JSONObject images = jsonArrayShowcase.getJSONObject(i);

                                    if (images.has("caption")) {
                                        imageGroup.setTitle(images.getString("caption"));
                                    }

                                    if (images.has("description")) {
                                        imageGroup.setText(images.getString("description"));
                                    }

                                    imageGroup.setImageUrl(images.getString("image"));

                                    if (images.has("deepLink")) {
                                        JSONObject objDeepLink = jsonArrayShowcase.getJSONObject(0).getJSONObject("deepLink");

                                        payload.setDeepLinkType(objDeepLink.getString("type"));
                                        payload.setDeepLinkValue(objDeepLink.getString("value"));
                                    } else {
                                        NLog.e("FcmManager :: Deeplink not available :: Showcase 22:: Not set from Dashboard ");
                                    }

                                    if (images.has("buttons")) {
                                        // The "buttons" value is read as text and parsed again
                                        // into an array.
                                        JSONArray jsArrayImageGroup = new JSONArray(images.getString("buttons"));
                                        ArrayList<NotificationAction> groupActions = new ArrayList<>();
                                        for(int j = 0; j < jsArrayImageGroup.length(); j++) {
                                            NotificationAction action1 = new NotificationAction();

                                            JSONObject tempJsonObjButtons = jsArrayImageGroup.getJSONObject(j);
                                            action1.setColor(tempJsonObjButtons.getString("bTextColour"));
                                            action1.setText(tempJsonObjButtons.getString("bText"));
                                            // A button's background colour comes from the entry's
                                            // "bgColour", not the button's, so all buttons of an
                                            // entry share it and the entry must have that key.
                                            action1.setBg_color(images.getString("bgColour"));

                                            // The entry's deep link is copied onto every one of
                                            // its buttons. Unlike the basic path, buttons without
                                            // a link are still added.
                                            if (images.has("deepLink")) {
                                                JSONObject objDeepLink = images.getJSONObject("deepLink");
                                                action1.setDeepLinkType(objDeepLink.getString("type"));
                                                action1.setDeepLinkValue(objDeepLink.getString("value"));
                                            } else {
                                                NLog.e("FcmManager :: Deeplink not available :: Buttons 22:: Not set from Dashboard ");
                                            }
                                            groupActions.add(action1);
                                        }
                                        imageGroup.setActions(groupActions);
                                    }
                                    imageGroupArrayList_Animation.add(imageGroup);
                                }
                                // Pairs each sequence value with its image. A repeated sequence
                                // value keeps the later image, so after the lookup below that
                                // image appears once per repeat.
                                Map<String, String> animationMap = new HashMap<>();

                                for (int k = 0; k < imageAnimationUrls.size(); k++) {
                                    animationMap.put(imageAnimationUrls.get(k), animationImages.get(k));
                                }

                                // The images are rebuilt in the order doSort returns the
                                // sequences. For sequences ["2","1"] with images [B,A], and doSort
                                // giving ["1","2"], the list becomes [A,B].
                                ArrayList<String> doSorted = GeneralUtil.doSort(imageAnimationUrls);

                                // The list is cleared and refilled in place. It is the same object
                                // already given to the payload inside the loop, and it is then set
                                // again.
                                animationImages.clear();
                                for(int i = 0; i < doSorted.size(); i++){
                                    NLog.e("FcmManager :: Sequence List: "+doSorted.get(i));
                                    animationImages.add(animationMap.get(doSorted.get(i)));
                                }

                                payload.setArrayListImageBitmap(animationImages);

                                for (int i = 0; i < animationImages.size(); i++) {
                                    NLog.e("FcmManager :: ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Map value :: " + animationImages.get(i));
                                }
                                // The download loop below fetches images in this sorted order, so
                                // file index i matches position i in the carousel.
                                imageBitmap = animationImages;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }

            // The id is drawn after parsing. The same id names the image directory, each file, and
            // each memory cache key.
            final int notificationId = NotificationId.getID();
            payload.setNotificationId(notificationId);
            payload.setActions(actionList_Animated_Banner);
            payload.setImages(imageGroupArrayList_Animation);

            // getDir returns a private directory under the app's data folder and creates it if
            // needed. The mkdir below is a fallback for the case where it is still missing.
            File bitmapTypeFile = mContext.getDir(notificationId + "_noti", mContext.MODE_PRIVATE);

            if (!bitmapTypeFile.exists()) {
                bitmapTypeFile.mkdir();
            }

            // Caching for the single-image types is attempted only when a showcase image URL was
            // parsed. The large and big icon URLs are then checked separately, each call passing
            // the whole payload.
            if (payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("text")) {

                if (payload.getImageUrl() != null) {
                    if (!payload.getImageUrl().isEmpty()) {
                        NAZARASDK.FirebaseNSDK.storeBitmapInCache(bitmapTypeFile, payload);
                    }
                    if (!payload.getLargeIconURL().isEmpty() && payload.getLargeIconType().equalsIgnoreCase("url")) {
                        NAZARASDK.FirebaseNSDK.storeBitmapInCache(bitmapTypeFile, payload);
                    }
                    if (!payload.getBigIconURL().isEmpty() && payload.getBigIconType().equalsIgnoreCase("url")) {
                        NAZARASDK.FirebaseNSDK.storeBitmapInCache(bitmapTypeFile, payload);
                    }
                }
            } else if (payload.getDisplayType().equalsIgnoreCase("animation") || payload.getDisplayType().equalsIgnoreCase("animated_banner")) {

                // Each image is written to file "<id>_<i>" in the notification directory. A
                // failure on one image is printed and the loop moves on to the next index.
                for (int i = 0; i < imageBitmap.size(); i++) {
                    FileOutputStream fos_img_group = null;

                    try {
                        File file1 = new File(bitmapTypeFile, payload.getNotificationId() + "_" + i);
                        fos_img_group = new FileOutputStream(file1);
                        NLog.e("FcmManager :: File path ---- 1 :: " + file1);
                        String imageUrl1 = imageBitmap.get(i);
                        // Only spaces are percent-encoded: "a b.png" becomes "a%20b.png". Other
                        // characters are passed through as given.
                        imageUrl1 = imageUrl1.replaceAll(" ", "%20");
                        NLog.e("FcmManager :: Animated_bannner -- Url :: " + imageUrl1);

                        // decodeStream returns null for data it cannot decode. The file opened
                        // above then stays empty and nothing is cached under that key.
                        Bitmap largeIconBitmap1 = BitmapFactory.decodeStream((InputStream)new URL(imageUrl1).getContent());
                        if (largeIconBitmap1 != null) {
                            NLog.e("FcmManager :: Animated_bannner -- Key :: " + payload.getNotificationId() + "_" + i);
                            NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, largeIconBitmap1);
                            // The same bitmap goes both to the in-memory cache and to disk as PNG.
                            // PNG ignores the quality argument of 100.
                            largeIconBitmap1.compress(Bitmap.CompressFormat.PNG, 100, fos_img_group);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos_img_group.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // The null check in the loop condition makes the loop run zero times when no image
                // groups were parsed.
                for (int i = 0; imageGroupArrayList_Animation != null && i < imageGroupArrayList_Animation.size(); i++) {
                    if (imageGroupArrayList_Animation != null) {
                        FileOutputStream fos_img_group = null;

                        try {
                            File file1 = new File(bitmapTypeFile, payload.getNotificationId() + "_" + i);
                            fos_img_group = new FileOutputStream(file1);
                            NLog.e("FcmManager :: File path ---- 1 :: " + file1);
                            String imageUrl1 = imageGroupArrayList_Animation.get(i).getImageUrl();
                            imageUrl1 = imageUrl1.replaceAll(" ", "%20");

                            Bitmap largeIconBitmap1 = BitmapFactory.decodeStream((InputStream)new URL(imageUrl1).getContent());
                            if (largeIconBitmap1 != null) {
                                NLog.e("FcmManager :: Key :: " + payload.getNotificationId() + "_" + i);
                                NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, largeIconBitmap1);
                                largeIconBitmap1.compress(Bitmap.CompressFormat.PNG, 100, fos_img_group);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                fos_img_group.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // payload was set by sendPush before this call. Posting to the main looper builds the
            // carousel on the main thread only after every download above has finished on this
            // thread.
            if (payload != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CarouselNotification display = new CarouselNotification(mContext, payload, fcmPayload);
                        display.customProgressAnimationNotification();
                    }
                });
            }
        } catch (Throwable t) {
            // Any failure outside the per-image handlers ends here, and no carousel is shown.
            t.printStackTrace();
        }
    }

    /**
     * Names for notification sources. Each constant's value is its own name in upper case.
     */
    public static final class NotificationType {
        public static final String DEFAULT = "DEFAULT";
        public static final String URI = "URI";
        public static final String FILE = "FILE";
        public static final String DRAWABLE = "DRAWABLE";
        public static final String URL = "URL";
    }
}
