/*
 * Schedules and shows HTML in-app messages that arrive as key-value campaign maps.
 * showInAppCampaign stores the context and opens the store. For an advanced campaign with
 * displayWhen NOW, showInAppNow fills a payload, stamps a session expiry and saves it. It then
 * sets alarms that broadcast the payload to InAppReceiver with a save or delete action. isOnLaunch
 * rereads stored payloads and returns the ones due at app launch, and setAlarmAfterSave re-arms
 * alarms for unexpired ones. The static context, the helper field and the singleton are shared
 * state, so the alarm methods need showInAppCampaign to have run first.
 */
package in.co.cc.nsdk.fcm.inapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import in.co.cc.nsdk.fcm.inapp.receiver.InAppReceiver;
import in.co.cc.nsdk.fcm.payload.InAppPayload;
import in.co.cc.nsdk.utils.NLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class InAppManager {

    /**
     * Set only by showInAppCampaign; setAlarmManager and removeFromSqlite use it for the receiver,
     * intents and AlarmManager, so they need that call to have happened first.
     */
    private static Context mContext = null;
    private static InAppManager inAppInstance = null;
    public static Dialog dialog;
    private InAppPayload mPayload = null;
    /**
     * Built by showInAppCampaign or isOnLaunch; setAlarmAfterSave does nothing while it is still
     * null.
     */
    private InAppSQliteOpenHelper sqLiteHelper;
    private static String TAG = "InAppManager";

    /**
     * True only while a nonzero session expiry is at or after the current time; a session of 0,
     * which createSession gives for an unknown displayWhen, always counts as expired.
     */
    private boolean checkTTL(Long sessionTime) {
        Long now = System.currentTimeMillis();
        boolean canAdd = false;
        if (sessionTime != 0) {
            if (sessionTime.compareTo(now) >= 0) {
                canAdd = true;
            }
        }
        NLog.e(TAG + " :: checkTTL: for -Now- is : " + canAdd);
        return canAdd;
    }

    /**
     * Adds to the one-argument check that the display moment has arrived; with display at 18:00
     * and expiry at 19:00 it is true only between those two times.
     */
    private boolean checkTTL(Long displayMillis, Long sessionTime) {
        Long now = System.currentTimeMillis();
        boolean canAdd = false;
        if (sessionTime != 0) {
            if (sessionTime.compareTo(now) >= 0) {//till ttl
                if (displayMillis.compareTo(now) <= 0)
                    canAdd = true;
            }
        }
        NLog.e(TAG + " :: checkTTL: for -Display At- is : " + canAdd);
        return canAdd;
    }

    public InAppPayload getInAppPayload() {
        return mPayload;
    }

    /**
     * Lazy singleton with no locking; showDialog returns early until this has created the
     * instance.
     */
    public static InAppManager getInstance() {
        if (inAppInstance == null) {
            inAppInstance = new InAppManager();
        }
        return inAppInstance;
    }

    /**
     * Formatting the current time and parsing it back drops every field the pattern lacks, so
     * "dd/MM/yy" yields midnight today; if parsing fails the unmodified current time is returned.
     */
    public static Date getCurrentDay(String format) {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String strCurrentDate = sdf.format(now);
        NLog.e(TAG + " :: getCurrentDay: String " + strCurrentDate);

        Date currentDate = new Date();
        try {
            currentDate = new SimpleDateFormat(format).parse(strCurrentDate);
            NLog.e(TAG + " :: getCurrentDay: Date " + currentDate.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate;
    }

    /**
     * Returns the expiry in epoch milliseconds as start plus ttl seconds: ttl "3600" with NOW
     * gives one hour from now, and with AT_DISPLAY_TIME one hour after today's display time. Any
     * other displayWhen gives 0, and a non-numeric ttl throws NumberFormatException.
     */
    public Long createSession(InAppPayload inAppPayload) {
        Long sessionTIme = new Long(0);
        if (inAppPayload.getDisplayWhen().equalsIgnoreCase("NOW")) {
            sessionTIme = System.currentTimeMillis()
                    + Integer.parseInt(inAppPayload.getTtl()) * 1000L;

        } else if (inAppPayload.getDisplayWhen().equalsIgnoreCase(
                "AT_DISPLAY_TIME")) {
            sessionTIme = getMiliseconds(inAppPayload, "dd/MM/yy hh:mm a")
                    + Integer.parseInt(inAppPayload.getTtl()) * 1000L;
        }
        return sessionTIme;

    }

    /**
     * Null input gives null; an unparseable string falls back to the current date and time.
     */
    public static Date stringToDate(String aDate) {
        Date startDate = new Date();

        if (null == aDate) {
            return null;
        }
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yy");
        try {

            startDate = simpledateformat.parse(aDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate;

    }

    /**
     * Re-arms a display alarm for each stored payload whose session is still live, firing at once
     * for NOW and at today's display time for AT_DISPLAY_TIME.
     */
    public void setAlarmAfterSave() {
        Long alarmMilis = 0L;
        if (sqLiteHelper != null && sqLiteHelper.getPayloads().size() > 0) {
            List<InAppPayload> mList = sqLiteHelper.getPayloads();
            for (InAppPayload ag : mList) {
                boolean checkTTLFlag = checkTTL(ag.getSessionTime());
                if (checkTTLFlag) {
                    if (ag.getDisplayWhen().equalsIgnoreCase("NOW")) {
                        alarmMilis = System.currentTimeMillis();
                    } else if (ag.getDisplayWhen().equalsIgnoreCase("AT_DISPLAY_TIME")) {
                        alarmMilis = getMiliseconds(ag, "dd/MM/yy hh:mm a");
                    }
                    setAlarmManager(ag, alarmMilis);

                }

            }
        }

    }

    /**
     * Also replaces the sqLiteHelper field with one built on the given context, which later
     * setAlarmAfterSave calls use. Returns only launch-triggered payloads that are due: NOW ones
     * within their session, and AT_DISPLAY_TIME ones after today's display time and before expiry.
     * An empty store gives an empty list.
     */
    public List<InAppPayload> isOnLaunch(Context mContext) {
        NLog.e(TAG + " :: isOnLaunch: Execute");
        sqLiteHelper = new InAppSQliteOpenHelper(mContext);
        List<InAppPayload> launchPayload = new ArrayList<InAppPayload>();
        List<InAppPayload> mList = sqLiteHelper.getPayloads();
        for (InAppPayload ag : mList) {
            if (ag.getTriggerOn().equalsIgnoreCase("ON_APP_LAUNCH")) {
                if (ag.getDisplayWhen().equalsIgnoreCase("NOW")) {
                    boolean checkTTLFlag = checkTTL(ag.getSessionTime());
                    if (checkTTLFlag) {
                        launchPayload.add(ag);
                        NLog.e(TAG + " :: isOnLaunch: found --Now-- Payload");

                    }
                } else if (ag.getDisplayWhen().equalsIgnoreCase(
                        "AT_DISPLAY_TIME")) {

                    boolean checkTTLFlag = checkTTL(
                            getMiliseconds(ag, "dd/MM/yy hh:mm a"),
                            ag.getSessionTime());

                    if (checkTTLFlag) {
                        launchPayload.add(ag);
                        NLog.e(TAG + " :: isOnLaunch: found --Display At time-- Payload");

                    }
                }

            }
        }
        return launchPayload;


    }

    /**
     * Turns displayTime "H:MM" plus displayMeridian into today's epoch millis. "7:30" with PM
     * gives 19:30 today, and "12:15" with AM gives 00:15. A missing meridian defaults to PM and is
     * written back into the payload, and a time without ":" throws.
     */
    private Long getMiliseconds(InAppPayload ag, String aFormat) {
        String strHour = null;
        String strMin = null;
        int inHour = 0;
        int inMin = 0;
        Calendar cal = Calendar.getInstance();
        String lastTime = ag.getDisplayTime();
        lastTime = lastTime.trim();
        strHour = lastTime.substring(0, lastTime.indexOf(":"));
        strMin = lastTime.substring(lastTime.indexOf(":") + 1,
                lastTime.length());
        inHour = Integer.parseInt(strHour);
        inMin = Integer.parseInt(strMin);
        // Calendar.HOUR takes 0 to 11, so 12 maps to 0 and AM_PM picks the half of the day.
        cal.set(Calendar.HOUR, inHour % 12);
        cal.set(Calendar.MINUTE, inMin);
        cal.set(Calendar.SECOND, 0);
        if (ag.getDisplayMeridian() == null) {
            ag.setDisplayMeridian("PM");
        }
        if (ag.getDisplayMeridian().equalsIgnoreCase("AM")) {
            cal.set(Calendar.AM_PM, Calendar.AM);
        } else {
            cal.set(Calendar.AM_PM, Calendar.PM);
        }
        // Formatting and parsing with the minute-level pattern drops the leftover milliseconds; a
        // parse failure yields 0.
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(aFormat, Locale.ENGLISH);
        String strdate = sdf.format(date);

        long milliseconds = 0;
        SimpleDateFormat sdf1 = new SimpleDateFormat(aFormat, Locale.ENGLISH);
        try {
            Date date1 = sdf1.parse(strdate);
            milliseconds = date1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return milliseconds;
    }

    /**
     * Schedules an exact wake-up broadcast with action saveInApp that carries the payload to
     * InAppReceiver. The request code is the last five digits of the session time, so
     * 1234567890123 gives 90123. Payloads sharing those digits share one PendingIntent, so the
     * later alarm replaces the earlier one. A session string shorter than five characters, such as
     * "0", throws.
     */
    private void setAlarmManager(InAppPayload ag, Long aAlarmMilis) {

        String strSession = String.valueOf(ag.getSessionTime());
        int alarmCode = Integer.parseInt(
                strSession.substring(strSession.length() - 5, strSession.length()));
        IntentFilter intf = new IntentFilter();
        InAppReceiver rec = new InAppReceiver();
        mContext.registerReceiver(rec, intf);
        Intent intent = new Intent(mContext, InAppReceiver.class);
        intent.setAction("saveInApp");
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("payload", ag);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                alarmCode, intent, 0);
        int version = Build.VERSION.SDK_INT;
        // From API 23 setExactAndAllowWhileIdle lets the alarm fire in Doze; APIs 19 to 22 need
        // setExact because set may be batched there.
        if (version >= 23)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    aAlarmMilis, pendingIntent);
        else if (version >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, aAlarmMilis,
                    pendingIntent);
        } else
            alarmManager.set(AlarmManager.RTC_WAKEUP, aAlarmMilis,
                    pendingIntent);
    }

    /**
     * Same display-alarm choice as setAlarmAfterSave for a single payload; nothing is scheduled
     * once its session has expired.
     */
    private void setAlarmOnReceived(InAppPayload ag) {


        Long alarmMilis = 0L;
        boolean checkTTLFlag = checkTTL(ag.getSessionTime());
        if (checkTTLFlag) {
            if (ag.getDisplayWhen().equalsIgnoreCase("NOW")) {
                alarmMilis = System.currentTimeMillis();

            } else if (ag.getDisplayWhen().equalsIgnoreCase("AT_DISPLAY_TIME")) {
                alarmMilis = getMiliseconds(ag, "dd/MM/yy hh:mm a");
            }
            setAlarmManager(ag, alarmMilis);
        }


    }

    /**
     * Copies the known keys into mPayload and leaves absent ones untouched, then takes the html
     * url from "htm" inside advancedAttributes. It stamps the expiry, today's date and is_shown
     * "false" before saving. It then sets a display alarm for AT_DISPLAY_TIME and always sets the
     * expiry alarm. Any failure is caught and printed, so a row may already be saved without its
     * alarms.
     */
    private void showInAppNow(Map<String, String> data) {
        try {
            String strAdvatagedAttribute = null;

            JSONObject campaignData = new JSONObject(data);
            if (campaignData.has("messageId")) {
                String data1 = campaignData.getString("messageId");
                mPayload.setMessageId(data1);

            }
            if (campaignData.has("campaignId")) {
                String data1 = campaignData.getString("campaignId");
                mPayload.setCampaignId(data1);

            }
            if (campaignData.has("messageFrequency")) {
                String data1 = campaignData.getString("messageFrequency");
                mPayload.setMsgFrequency(data1);

            }
            if (campaignData.has("triggerOn")) {
                String data1 = campaignData.getString("triggerOn");
                mPayload.setTriggerOn(data1);

            }
            if (campaignData.has("variantId")) {
                String data1 = campaignData.getString("variantId");
                mPayload.setVariantId(data1);

            }
            if (campaignData.has("ttl")) {
                String data1 = campaignData.getString("ttl");
                mPayload.setTtl(data1);

            }
            if (campaignData.has("appId")) {
                String data1 = campaignData.getString("appId");
                mPayload.setAppId(data1);

            }

            if (campaignData.has("displayTime")) {
                String data1 = campaignData.getString("displayTime");
                mPayload.setDisplayTime(data1);

            }
            if (campaignData.has("displayWhen")) {
                String data1 = campaignData.getString("displayWhen");
                mPayload.setDisplayWhen(data1);


            }

            // Keys other than advancedAttributes, including decoration, reach the empty branch and
            // are ignored.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                switch (key) {
                    case "advancedAttributes":
                        JSONObject jsonAdvancedAttributes;


                        // Malformed advancedAttributes JSON is printed and skipped, so the payload
                        // is still saved but without an html url.
                        try {
                            jsonAdvancedAttributes = new JSONObject(
                                    entry.getValue());
                            if (jsonAdvancedAttributes.has("htm")) {

                                strAdvatagedAttribute = jsonAdvancedAttributes
                                        .getString("htm");
                                mPayload.setHtmlUrl(strAdvatagedAttribute);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                    case "decoration":


                        break;
                }
            }
            // Must come before saving, since the stored session_time drives later TTL checks and
            // alarm request codes.
            mPayload.setSessionTime(createSession(mPayload));
            Date now = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
            String strCurrentDate = sdf.format(now);
            mPayload.setPayloadDate(strCurrentDate);
            mPayload.setIs_shown("false");
            NLog.e("Payload Date : " + strCurrentDate);
            sqLiteHelper.savePayload(mPayload);
            if (mPayload.getDisplayWhen().equalsIgnoreCase(
                    "AT_DISPLAY_TIME")) {
                setAlarmOnReceived(mPayload);

            }

            removeFromSqlite(mPayload);
        } catch (Throwable e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Deletes nothing itself: it schedules a deleteInApp broadcast of the payload to InAppReceiver
     * at the session expiry. The request code comes from the last four digits, so 1234567890123
     * gives "0123", which is 123. The different action keeps this alarm apart from the saveInApp
     * one.
     */
    private void removeFromSqlite(InAppPayload ag) {
        NLog.e(TAG + " :: ------------------------ Inside removeFromSqlite: ");
        String strSession = String.valueOf(ag.getSessionTime());
        NLog.e(TAG + " :: ------------------------ Inside removeFromSqlite: session :: " + strSession);
        int alarmCode = Integer.parseInt(
                strSession.substring(strSession.length() - 4, strSession.length()));

        Intent intent = new Intent(mContext, InAppReceiver.class);
        intent.setAction("deleteInApp");
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("payload", ag);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                alarmCode, intent, 0);
        int version = Build.VERSION.SDK_INT;
        if (version >= 23)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    ag.getSessionTime(), pendingIntent);
        else if (version >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, ag.getSessionTime(),
                    pendingIntent);
        } else
            alarmManager.set(AlarmManager.RTC_WAKEUP, ag.getSessionTime(),
                    pendingIntent);

    }

    /**
     * Entry point for an incoming campaign. The displayWhen, advanced and type keys are required,
     * and a missing one throws JSONException, which is caught and printed. Only advanced campaigns
     * with NOW go on to showInAppNow; every other combination stops after the setup.
     */
    public void showInAppCampaign(Context aContext, Map<String, String> data) {
        try {
            NLog.v("****************** Entering InAppCamapign **********************");
            mContext = aContext;
            sqLiteHelper = new InAppSQliteOpenHelper(mContext);
            JSONObject campaignData = new JSONObject(data);
            mPayload = new InAppPayload();


            String strDisplayWhen = campaignData.getString("displayWhen");
            String strIsAdvanced = campaignData.getString("advanced");
            String strType = campaignData.getString("type");
            NLog.e(TAG + " :: strDisplayWhen: " + strDisplayWhen);
            NLog.e(TAG + " ::strIsAdvanced: " + strIsAdvanced);
            NLog.e(TAG + " ::strType: " + strType);


            if (strIsAdvanced.equalsIgnoreCase("true")) {
                if (strDisplayWhen.equalsIgnoreCase("NOW")) {
                    showInAppNow(data);

                } else if (strDisplayWhen.equalsIgnoreCase("AT_DISPLAY_TIME")) {
                }
            } else {
                if (strDisplayWhen.equalsIgnoreCase("NOW")) {


                } else if (strDisplayWhen.equalsIgnoreCase("AT_DISPLAY_TIME")) {
                }
            }

        } catch (Throwable e3) {
            e3.printStackTrace();
        }

    }


    /**
     * Loads the payload's html url in a cancelable dialog holding a WebView with JavaScript on and
     * pop-up windows off. A null payload loads a fixed fallback page instead.
     */
    public void showDialog(final Activity activity, InAppPayload payload) {
        NLog.e(TAG + " :: ********* Entering showDialog ******* 111111");
        if (inAppInstance == null) {
            NLog.e(TAG + " :: inAppInstance is null... ");
            return;
        } else {
            NLog.e(TAG + " ::inAppInstance is not null... ");
            String mUrl;
            if (payload != null) {
                mUrl = payload.getHtmlUrl();
                NLog.e(TAG + " ::HTML url: " + mUrl);
            } else {
                mUrl = "https://google.com";
            }

            final String url = mUrl;
            dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(NSDKGeneralUtil.getResId(activity, "inapp_webview_screen", "layout"));
            // Outside touches are ignored, but back still cancels because setCancelable is true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (InAppManager.dialog.isShowing()) {
                        InAppManager.dialog.dismiss();
                    }

                }
            });

            NLog.e(TAG + " :: ********* Entering showDialog ******* 2222222");
            WebView webview = (WebView) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "inapp_webView", "id"));
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webview.getSettings().setSupportMultipleWindows(false);
            webview.setBackgroundColor(Color.TRANSPARENT);
            webview.loadUrl(url);
            // Only show is posted to the UI thread; the dialog and WebView above are built on the
            // calling thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    NLog.e(TAG + " :: run: !!!!! !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! 11111111111111111");
                    dialog.show();

                }
            });
        }
    }
}
