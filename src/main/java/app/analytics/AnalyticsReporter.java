/*
 * Collects user, app, device and referrer details from AgentConfig and the platform, wraps them
 * with a date and time stamp into JSON, and posts them gzip-compressed over HTTP on background
 * threads. registerUser sends the registration payload and then the messaging token,
 * uploadEventLog sends sessions, events and flows, and uploadFcmToken sends a caller-built object
 * after a two-second pause. postJson carries every one of these posts and reports to the caller's
 * ServerCallback: code 0 with the parsed body on HTTP 200, or -1 with a {success:false} object
 * otherwise. It also clears the shared registering flag when it finishes. scheduleLogService
 * (below API 24) and scheduleLogJob (API 24 and up) each arrange a later run of log work 15
 * minutes out.
 */
package app.analytics;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsReporter {
    public static String registerUrl = "https://log.analytics.example/intf/a/1/new";
    public static String logUrl = "https://log.analytics.example/intf/a/1/log";
    public static String fcmTokenUrl = "https://log.analytics.example/intf/a/1/fcmtoken";

    /**
     * Shared formatters read by buildTimeJson for its "date" and "time" fields, using the device's
     * default zone.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Set inside registerUser's worker thread and cleared in postJson's finally block or when
     * registerUser fails to build its payload. While it is true, registerUser builds its payload
     * but starts no thread.
     */
    static Boolean registering = false;

    /**
     * Returns true when the network-state permission is missing, so callers treat an unknown state
     * as connected; with the permission, no active network means not connected.
     */
    static boolean isNetworkConnected(Context context) {
        if (hasNetworkStatePermission(context)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (null != networkInfo) {
                return networkInfo.isConnected();
            }
            return false;
        }
        return true;
    }

    /**
     * Takes the user id and advertising id from AgentConfig and the Android id from secure
     * settings. idfa is set to an empty string and imei to getPlaceholderId's result.
     */
    static UserInfo buildUserInfo(Context context) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = AgentConfig.getInstance().userId;
        userInfo.idfa = "";
        // Written by fetchAdvertisingId's applyId. A failed lookup stores the string "0".
        userInfo.advertisingId = AgentConfig.getInstance().advertisingId;
        userInfo.deviceId = getAndroidId(context);
        userInfo.imei = getPlaceholderId(context);
        return userInfo;
    }


    /**
     * Copies key, version and channel from AgentConfig into a new AppInfo.
     */
    static AppInfo buildAppInfo(Context context) {
        AppInfo appInfo = new AppInfo();
        appInfo.key = AgentConfig.getInstance().appKey;
        appInfo.version = AgentConfig.getInstance().getAppVersion();
        appInfo.channel = AgentConfig.getInstance().channel;

        String source = AgentConfig.getInstance().installSource;
        String installTime = AgentConfig.getInstance().installTime;
        return appInfo;
    }


    /**
     * mobileCountryCode and mobileNetworkCode each call getSubscriberId, so the subscriber lookup
     * runs twice for every build.
     */
    static DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.model = getDeviceModel();
        deviceInfo.manufacturer = getManufacturer();
        deviceInfo.platform = getPlatform();
        deviceInfo.osVersion = getOsVersion();
        deviceInfo.screenWidth = getScreenWidth(context);
        deviceInfo.screenHeight = getScreenHeight(context);
        deviceInfo.language = getLanguage(context);
        deviceInfo.mobileCountryCode = getMobileCountryCode(context);
        deviceInfo.mobileNetworkCode = getMobileNetworkCode(context);
        deviceInfo.networkType = getNetworkType(context);


        return deviceInfo;
    }

    /**
     * Wraps AgentConfig's stored install referrer string, unchanged, in a Referrer.
     */
    static Referrer buildReferrerInfo(Context context) {
        String referrer = AgentConfig.getInstance().installReferrer;
        return new Referrer(referrer);
    }


    /**
     * Fills installSource and installTime in AgentConfig only while each is still empty, so
     * repeated calls keep the first values found.
     */
    public static void recordInstallInfo(Context appContext) {
        try {
            if (TextUtils.isEmpty(AgentConfig.getInstance().installSource)) {
                String source = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
                // getInstallerPackageName returns null for an app not installed through a store.
                // The source then stays empty and is tried again on the next call.
                if (source != null) {
                   Log.d("pepper","source != null");
                    AgentConfig.getInstance().installSource = source;

                }
            }
            if (TextUtils.isEmpty(AgentConfig.getInstance().installTime)) {
                PackageManager packageManager = appContext.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
                // The install time is taken as the last-modified time of the installed APK file at
                // sourceDir.
                File appFile = new File(applicationInfo.sourceDir);
                Date date = new Date(appFile.lastModified());

                // Formatted in the Asia/Kolkata zone whatever the device zone is, as day, short
                // month name, year, time and zone name.
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
                formatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                String installDate = formatter.format(date);
                AgentConfig.getInstance().installTime = installDate;
            }
        } catch (Exception e) {
            Logger.error("Exception throws while getting install info", e);
        }
    }

    /**
     * Below API 24 only: sets a one-shot alarm that wakes the device and starts LogService 900000
     * ms (15 minutes) later on the elapsed-realtime clock. On newer versions nothing happens here,
     * and scheduleLogJob applies instead.
     */
    public static void scheduleLogService(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Request code 0 and flags 0 make a repeat call match the same PendingIntent, so
                // AlarmManager.set replaces the earlier alarm instead of adding another.
                PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, LogService.class), 0);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 900000L, pi);

            }
        } catch (Exception e) {
            Logger.error("Unable to schedule LogService", e);
            Logger.debug("Exception AlarmService :----"+e.getMessage());
        }
    }


    public static void scheduleLogJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                // Cancels any pending job with id 1000 before a new job with the same id is built
                // and scheduled.
                List<JobInfo> jobListInfoList = js.getAllPendingJobs();
                if (null != jobListInfoList) {
                    for (int i = 0; i < jobListInfoList.size(); i++) {
                        if (jobListInfoList.get(i).getId() == 1000) {
                            js.cancel(1000);
                        }
                    }
                }


                JobInfo job;

                // A persisted job survives reboots but needs RECEIVE_BOOT_COMPLETED, and
                // scheduling one without that permission throws. The job is therefore persisted
                // only when the permission is granted.
                if (context.getPackageManager().checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug("if chk");
                    // Runs on any network, no sooner than 15 minutes (900000 ms) and no later than
                    // one hour (3600000 ms) after scheduling.
                    job = new JobInfo.Builder(1000, new ComponentName(context, AppJobService.class))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setRequiresCharging(false)
                            .setRequiresDeviceIdle(false)
                            .setPersisted(false)
                            .setMinimumLatency(900000L)
                            .setOverrideDeadline(3600000L).build();

                } else {
                    Logger.debug("else chk");
                    job = new JobInfo.Builder(1000, new ComponentName(context, AppJobService.class))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setRequiresCharging(false)
                            .setRequiresDeviceIdle(false)
                            .setPersisted(true)
                            .setMinimumLatency(900000L)
                            .setOverrideDeadline(3600000L).build();

                }
                js.schedule(job);
            }

        } catch (Exception e) {
            // A failure in schedule is only logged, and a job cancelled above is not restored.
            Logger.debug("Exception Jobservice::----"+e.getMessage());
        }
    }


    /**
     * Returns at once if an advertising id is already stored. Otherwise it loads the id in
     * doInBackground and stores it in onPostExecute on the main thread.
     */
    public static void fetchAdvertisingId(final Context context) {
           Logger.debug("getGoogleAdvertisingtID --S");
        if (!TextUtils.isEmpty(AgentConfig.getInstance().advertisingId)) {
            return;
        }
        Logger.debug("getGoogleAdvertisingtID get advertisingID");
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return loadId(params);
            }

            @Override
            protected void onPostExecute(String s) {
                applyId(s);
            }

            /**
             * 获取AdvertisingId
             */
            protected String loadId(Void... params) {
                AdvertisingIdClient.Info info = null;
                try {
                    // getAdvertisingIdInfo blocks and may not run on the main thread, which is why
                    // it is called from doInBackground.
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If Play services is missing or fails, "0" is stored. Because
                // TextUtils.isEmpty("0") is false, later calls then return early at the check
                // above.
                String advertId = "0";
                if (null != info) {
                    try {
                        advertId = info.getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return advertId;
            }

            protected void applyId(String advertId) {
                AgentConfig.getInstance().advertisingId = advertId;
                Logger.debug("getGoogleAdvertisingtID "+ "advertId = " + advertId);
                // Once the id is stored, registration is retried through TransactionService if
                // there is still no user id but the referrer has been received.
                if (TextUtils.isEmpty(AgentConfig.getInstance().userId) && TransactionService.getInstance(context, 10).isReferrerReceived()) {
                    TransactionService.getInstance(context, 10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
                    Logger.warn("PAgent didn't initialized, try to register again.");
                }
            }
        }.execute();

    }


    /**
     * On a JSON or formatting failure the returned object may lack either key; the method does not
     * throw.
     */
    static JSONObject buildTimeJson() {
        JSONObject json = new JSONObject();
        try {
            Calendar cal = Calendar.getInstance();
            // Both strings format the same Calendar instant, so the date and time agree even when
            // the call runs at midnight.
            String date = dateFormat.format(cal.getTime());
            String time = timeFormat.format(cal.getTime());
            try {
                json.put("date", date);
                json.put("time", time);
            } catch (JSONException e) {
                Logger.error("fail to create jsontime", e);
            }
        } catch (Exception e) {
            Logger.error("fail to create jsontime", e);
        }
        return json;
    }

    /**
     * The object holds only "success": false; the msg argument is not written into it.
     */
    static JSONObject failureResponse(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", false);
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    /**
     * Builds the registration payload on the caller's thread. Unless a registration is already in
     * flight, it then posts the payload from a new thread and afterwards sends the messaging
     * token.
     */
    static void registerUser(final Context context, final ServerCallback callback) {
        try {
            final JSONObject root = new JSONObject();
            JSONObject time = buildTimeJson();

            root.put("time", time);
            root.put("user", buildUserInfo(context).toJson());
            root.put("application", buildAppInfo(context).toJson());
            root.put("device", buildDeviceInfo(context).toJson());
            root.put("referrer", buildReferrerInfo(context).toJson());


            // While registering is true, the built payload is dropped and the callback is not
            // called.
            if (!registering) {
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("register User thread running.......");
                        registering = true;

                        // postJson blocks until the response is handled and resets registering in
                        // its finally block, before the token step below runs.
                        postJson(registerUrl, root, callback);
                        try {
                            // Both branches send the current fcmToken; they differ only in what
                            // they log.
                            if (AgentConfig.getInstance().fcmReady) {
                                FcmTokenService.sendRegistrationToServer(AgentConfig.getInstance().fcmToken);
                                LogFile.log("FCM_Fiid_Utils", AgentConfig.getInstance().fcmToken);
                            } else {
                                Logger.debug("Util Else CAll FiidService---------" + AgentConfig.getInstance().fcmReady);
                                FcmTokenService.sendRegistrationToServer(AgentConfig.getInstance().fcmToken);
                                LogFile.log("FCM Util Else CAll FiidService-----------", "Failed");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                });
                th.start();
                Logger.debug("register User thread running with id = " + th.getId() + " and state = " + th.getState());
            }
        } catch (JSONException e) {
            // Only JSON build failures reach the callback, as code -1. Other exceptions are only
            // logged, and the callback is not called.
            registering = false;
            callback.onResponse(-1, failureResponse(e.getMessage()));
        } catch (Exception e) {
            registering = false;
            Logger.error("registerUser error while registering", e);

        }


    }

    /**
     * Excluded events are left out of a copy of eventInfoList, so the caller's list still holds
     * them and they are removed with the rest once sent. eventInfoList must not be null: the copy
     * is made before the null check below. counterList is not sent, and "windows" is always an
     * empty array.
     */
    static void uploadEventLog(Context context, List<Session> sessionInfoList, List<EventInfo> eventInfoList, List<Counters> counterList, List<FlowInfo> flowInfoList, final ServerCallback callback) {
        JSONArray sessionsArray = new JSONArray();
        JSONArray eventsArray = new JSONArray();
        JSONArray windowsArray = new JSONArray();
        JSONArray flowArray = new JSONArray();

        final JSONObject timeJson = buildTimeJson();
        String appKey = buildAppInfo(context).key;
        eventInfoList = new ArrayList<>(eventInfoList);

        // drop events excluded for this app key
        for (int i = 0; i < eventInfoList.size(); i++) {
            // Blocked entries are keyed as appKey + "-" + eventName. For example, key "k1" and
            // event "open" give "k1-open".
            if (AgentConfig.getInstance().blockedEvents.contains(appKey + "-" + eventInfoList.get(i).eventName)) {
                eventInfoList.remove(i);
                i--;
            }
        }

        if (eventInfoList != null && !eventInfoList.isEmpty()) {
            for (EventInfo eventInfo : eventInfoList) {
                eventsArray.put(eventInfo.toJson());
            }
        }

        if (sessionInfoList != null && !sessionInfoList.isEmpty()) {
            for (Session sessionInfo : sessionInfoList) {
                sessionsArray.put(sessionInfo.toJson());
            }
        }

        if (flowInfoList != null && !flowInfoList.isEmpty()) {
            for (FlowInfo flowInfo : flowInfoList) {
                // Each flow is added as its stored flowJson object, not through a toJson call.
                flowArray.put(flowInfo.flowJson);
            }
        }




        try {
            final JSONObject root = new JSONObject();
            // The time stamp was taken before the lists were walked, so it marks the start of the
            // build, not the moment of sending.
            root.put("time", timeJson);
            root.put("user", buildUserInfo(context).toJson());
            root.put("application", buildAppInfo(context).toJson());
            root.put("device", buildDeviceInfo(context).toJson());
            root.put("sessions", sessionsArray);
            root.put("events", eventsArray);
            root.put("windows", windowsArray);
            root.put("flows", flowArray);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The event URL is AgentConfig's logUrl: the logUrl constant above unless a
                    // log_upload_url directive from the server replaced it.
                    postJson(AgentConfig.getInstance().logUrl, root, callback);
                    LogFile.log("Event_Log-----",root.toString());

                }
            }).start();

        } catch (JSONException e) {
            // Only JSON build errors reach the callback from this thread. Network results arrive
            // through postJson on the worker thread.
            Logger.error("upload reg failed: ", e);
            callback.onResponse(-1, failureResponse(e.getMessage()));
        }
    }

    static void uploadFcmToken(JSONObject jsonObject, ServerCallback callback) {
        try {
            // Blocks the calling thread for two seconds, so callers run this off the main thread.
            // An interrupt skips both the post and the callback.
            Thread.sleep(2000);
            postJson(fcmTokenUrl, jsonObject, callback);
            LogFile.log("FCM_Upload_Log-----------",jsonObject.toString());

        }  catch (InterruptedException e) {
            e.printStackTrace();
            LogFile.log("FCM_Upload_Log_exception-----------",e.getMessage());
        }

    }


    static boolean hasPhoneStatePermission(Context context) {
        return PackageManager.PERMISSION_GRANTED
                == context.getPackageManager().checkPermission(
                Manifest.permission.READ_PHONE_STATE,
                context.getPackageName());
    }


    static String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    /**
     * Creates a new formatter for each call and formats the current instant in the device's
     * default zone.
     */
    static String formatDate(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new java.util.Date());
    }



    /**
     * Sends payload as gzip-compressed JSON text. It calls back with 0 and the parsed body on HTTP
     * 200, or with -1 and a failure object on any other status or on an exception.
     */
    private static void postJson(String urlString, JSONObject payload, ServerCallback callback) {
        Logger.debug("request to " + urlString);
        Logger.debug(payload.toString());
        try {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);

            // Content-Encoding tells the server the body is gzip; no Content-Type header is set.
            con.addRequestProperty("Content-Encoding", "gzip");

            // close() writes the gzip trailer, and it must run before getResponseCode, or the
            // server gets an incomplete body. The writer uses the platform default charset.
            PrintWriter pw = new PrintWriter(new GZIPOutputStream(con.getOutputStream()));
            pw.print(payload.toString());
            pw.flush();
            pw.close();

            int code = con.getResponseCode();
            String mes = con.getResponseMessage();
            Logger.debug(code + "");
            Logger.debug("Util_response:---"+mes);
            Logger.debug("Util_rescode:---"+code);


            // Only exactly 200 counts as success; for example, 201 or 204 go to the failure
            // branch.
            if (code == 200) {
                InputStream in = con.getInputStream();
                byte[] buffer = new byte[4096];
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int read;
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                while ((read = in.read(buffer)) > -1) {
                    output.write(buffer, 0, read);
                }
                String s = output.toString();
                // A 200 response whose body is not JSON throws here and reaches the callback from
                // the catch block as -1.
                JSONObject response = new JSONObject(s);
                callback.onResponse(0, response);
                in.close();

            } else {
                callback.onResponse(-1, failureResponse("statusCode: " + con.getResponseCode()));
            }
            con.disconnect();
        } catch (Exception e) {
            Logger.error("failed to upload", e);
            callback.onResponse(-1, failureResponse(e.getMessage()));
        } finally {
            // Clears registering after every post, including event and token uploads, not only
            // registrations.
            registering = false;
        }
    }



    static boolean hasNetworkStatePermission(Context context) {
        return PackageManager.PERMISSION_GRANTED
                == context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_NETWORK_STATE,
                context.getPackageName());
    }



    /**
     * Width in physical pixels from the current display metrics, which changes with orientation.
     */
    static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }


    /**
     * Splits on "&" and then on "=". A pair without exactly one "=" maps its key to an empty
     * string, and values are not URL-decoded. For example, "a=1&b&c=x=y" gives a→1, b→"" and c→"".
     * A later duplicate key overwrites an earlier one, and query must not be null.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<String, String>();
        String[] kvs = query.split("&");
        for (String kv : kvs) {
            String[] v = kv.split("=");
            String value = v.length == 2 ? v[1] : "";
            map.put(v[0], value);
        }
        return map;
    }

    /**
     * 获取 屏幕高度
     */
    static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取 设备平台：android
     */
    static String getPlatform() {
        return "android";
    }

    /**
     * 获取 系统版本号
     */
    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取 androidid
     */
    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取 日期
     */
    static String getCurrentDate() {
        return formatDate("yyyy-MM-dd");
    }

    /**
     * 获取 占位
     */
    static String getPlaceholderId(Context context) {
        return "";
    }

    /**
     * 获取 时间
     */
    static String getCurrentTime() {
        return formatDate("HH:mm:ss");
    }

    /**
     * 获取 系统语言
     */
    static String getLanguage(Context context) {
        // Gives only the language part of the locale, for example "en" for en_US.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    static String getSubscriberId(Context context) {
        String subscriberId = "";

        // Without READ_PHONE_STATE the result stays empty. manager.getSubscriberId may itself
        // return null, and the callers handle that with TextUtils.isEmpty.
        if (hasPhoneStatePermission(context)) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                subscriberId = manager.getSubscriberId();
            } catch (SecurityException e) {
                // from API 29 the subscriber id is for privileged apps only
            }
        }

        return subscriberId;
    }

    /**
     * Takes the first three characters of the subscriber id. A 15-digit id gives its characters 0
     * to 2, while an id of three or fewer characters gives an empty string.
     */
    static String getMobileCountryCode(Context context) {
        String subscriberId = getSubscriberId(context);
        String mcc = "";
        if (!TextUtils.isEmpty(subscriberId)) {
            if (subscriberId.length() > 3) {
                mcc = subscriberId.substring(0, 3);
            }
        }
        return mcc;
    }

    /**
     * Takes characters 3 to 5, and only when the subscriber id is longer than six characters. A
     * 15-digit id gives the three characters after the country code, and an id of six or fewer
     * gives an empty string.
     */
    static String getMobileNetworkCode(Context context) {
        String subscriberId = getSubscriberId(context);
        String mnc = "";
        if (!TextUtils.isEmpty(subscriberId)) {
            if (subscriberId.length() > 6) {
                mnc = subscriberId.substring(3, 6);
            }
        }
        return mnc;
    }

    /**
     * Returns "wifi", "2G", "3G" or "4G". A missing permission, no active network, or a type other
     * than Wi-Fi or mobile all return the starting value "2G".
     */
    static String getNetworkType(Context context) {
        String res = "2G";
        if (hasNetworkStatePermission(context)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String subName = networkInfo.getSubtypeName();

                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            res = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            res = "3G";
                            break;
                        default:
                            // Subtypes not listed above fall back on the subtype name: TD-SCDMA,
                            // WCDMA and CDMA2000 count as 3G, and anything else, such as LTE,
                            // counts as 4G.
                            if (subName.equalsIgnoreCase("TD-SCDMA") || subName.equalsIgnoreCase("WCDMA") || subName.equalsIgnoreCase("CDMA2000")) {
                                res = "3G";
                            } else {
                                res = "4G";
                            }
                    }
                }
            }
        }

        return res;
    }
}
