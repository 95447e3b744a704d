/*
 * Handles taps, dismissals and carousel button presses on SDK push notifications. onReceive
 * unpacks the bundle stored under "INTENT_IDENTIFIER", parses its JSON payload into
 * fcmPushPayloadMap and loads the saved NotificationPayload for the notification id. It then
 * branches on "push_type", and for ordinary pushes on the intent action. Deep-link, open and
 * delete paths launch an activity or view intent, clear the notification through
 * cancelNotification, and report an open or discard event through sendPushEvents; carousel buttons
 * redraw the notification at a new image index instead. The helpers read instance fields that
 * onReceive fills, so they only work after it has set them.
 */
package in.co.cc.nsdk.fcm;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.fcm.payload.CarouselNotification;
import in.co.cc.nsdk.fcm.payload.ComplexPreferences;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.NLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FCMAnalyticsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Flat key/value view of the push payload from the Gson parse; sendPushEvents rebuilds a
     * JSONObject from it to read messageId and the campaign fields.
     */
    private Map<String, String> fcmPushPayloadMap;

    /**
     * Extras bundle of the current broadcast; the helpers reread the notification id,
     * "open_endpoint" and "open_type" from it, so it must be assigned before any helper runs.
     */
    private Bundle receivedBundle;

    /**
     * Value of "push_type" for the current broadcast; pushDeleteAction and pushOpenAction only
     * split it into "text" versus every other value.
     */
    private String pushType;

    /**
     * Event kinds for sendPushEvents, which compares against these same literals ignoring case, so
     * any other string logs nothing.
     */
    public static final String DISCARD_PUSH = "discardPush";
    public static final String OPEN_PUSH = "openPush";

    /**
     * Static, so the ids outlive one broadcast within the process; each is set from "MESSAGE_ID"
     * just before its handler runs, and sendPushEvents reports it in place of the payload's
     * messageId when the two differ.
     */
    private static String lastOpenPushId;
    private static String lastDiscardPushId;

    /**
     * Actions the final branch of onReceive switches on; an intent that is neither an image, a
     * button push nor one of these actions is ignored.
     */
    public static final String ACTION_PUSH_OPEN = "in.co.cc.nsdk.fcm.intent.OPEN";

    public static final String ACTION_PUSH_DELETE = "in.co.cc.nsdk.fcm.intent.DELETE";

    private static final String TAG = "FCMAnalyticsBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {

        NLog.e(TAG + " :: " + "******************************* Inside onReceive() ************************* ");
        // Everything runs inside one catch of Throwable: a missing bundle, a payload without
        // "messageId", a null push_type or a null action ends handling with a stack trace, and no
        // launch, cancel or event happens after the failing step.
        try {

            ComplexPreferences complexPreferences = NAZARASDK.FirebaseNSDK.getComplexPreference();
            String action = intent.getAction();
            receivedBundle = intent.getBundleExtra("INTENT_IDENTIFIER");
            String notificationPayload = receivedBundle.getString("FCM_JSON_PAYLOAD");
            NLog.e(TAG + " :: " + "$$$$$$$$$$$$$$ Notification payload :: " + notificationPayload);
            // The payload string must be a flat JSON object, since it is read straight into a
            // HashMap of String to String.
            fcmPushPayloadMap = new Gson().fromJson(notificationPayload, new TypeToken<HashMap<String, String>>() {}.getType());
            JSONObject jsonObj = new JSONObject(fcmPushPayloadMap);
            // getString throws when "messageId" is absent, which aborts the whole receive before
            // any branch runs.
            NLog.e(TAG + " :: " + "^^^^^^^^^^^^^^^^^^^^ onReceive()  ::  NotificationId :: " + jsonObj.getString("messageId"));

            // Bundle.getInt returns 0 when the key is missing, so the lookups below would then use
            // the key "0".
            int noti_id = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
            NLog.e(TAG + " :: " + "^^^^^^^^^^^^^^^^^^^^ onReceive()  ::  noti_id :: " + noti_id);

            // Saved under the id as a string, for example key "1234"; it is null if never stored
            // or already removed by cancelNotification, and only the delete path checks for that.
            NotificationPayload notificationData = complexPreferences.getObject(noti_id + "", NotificationPayload.class);

            pushType = receivedBundle.getString("push_type");

            NLog.e("PUSH TYPE :: " + pushType);


            // Image deep-link pushes launch whatever class openDefaultClass picks for the deep
            // link and then clear the notification; this path sends no analytics event.
            if (pushType.equalsIgnoreCase("image_deeplink")) {

                NLog.e( "^^^^^^^^^^^^^^^^^^^^^^  Inside push type - image_deeplink  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

                String deepLinkValue = receivedBundle.getString(AppConstants.DEEP_LINK);

                try {
                    Intent launchIntent = new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context, deepLinkValue));
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));


            } else if (pushType.equalsIgnoreCase("buttons_click")) {
                NLog.e( "^^^^^^^^^^^^^^^^^^^^^^  Inside push type - buttons_click  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

                // "button" carries the direction and INDEX the requested image position; the
                // carousel is rebuilt from the stored payload and the raw payload map.
                String action_type = receivedBundle.getString("button");
                int image_index = receivedBundle.getInt(AppConstants.INDEX);

                CarouselNotification notification = new CarouselNotification(context,
                        complexPreferences.getObject(noti_id + "", NotificationPayload.class), fcmPushPayloadMap);


                // With no "button" value nothing is redrawn and the notification stays as it is.
                if (action_type != null) {

                    NLog.e(TAG + " :: " + "1111111111111111111111111111111111111111111 - Carousel intent");

                    // Wrap the carousel index back to the first image when it runs past either end
                    int size = notificationData.getImages().size();
                    // With 3 images, "next" at index 3 becomes 0, while index 2 passes through
                    // unchanged.
                    if (action_type.equalsIgnoreCase("next") && image_index > (size - 1)) {
                        image_index = 0;
                    }

                    // Here the absolute value is compared, so with 3 images an index of -3 becomes
                    // 0 but -1 or -2 are passed on as negative values.
                    if (action_type.equalsIgnoreCase("prev") && Math.abs(image_index) > (size - 1)) {
                        image_index = 0;
                    }

                    // The same noti_id is passed so the redraw targets the notification that was
                    // pressed.
                    notification.startDisplayNotification(context, noti_id, false, image_index, notificationData);
                    NLog.e(TAG + " :: " + "/////Image_Index :: " + image_index);
                }

            } else {

                // A null action makes the string switch throw, which the outer catch swallows.
                switch (action) {
                    case ACTION_PUSH_DELETE:

                        NLog.e("^^^^^^^^^^^^^^^^^^^^^^  ACTION_PUSH_DELETE  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                        // The id is recorded before the handler because sendPushEvents reads this
                        // static field when it builds the event.
                        lastDiscardPushId = getMessageId(intent);

                        pushDeleteAction(context, notificationData);

                        break;

                    case ACTION_PUSH_OPEN:

                        NLog.e("###########################  ACTION_PUSH_OPEN  ###################################");
                        // Same ordering rule as the delete case, using lastOpenPushId.
                        lastOpenPushId = getMessageId(intent);

                        pushOpenAction(context, notificationData);

                        break;
                }

            }


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Returns null when the bundle is missing, or when it has no "MESSAGE_ID"; a null stored id
     * later becomes a null nz_msg_id.
     */
    private String getMessageId(Intent intent) {
        Bundle bundle = intent.getBundleExtra("INTENT_IDENTIFIER");
        if (bundle == null) {
            return null;
        }
        return bundle.getString("MESSAGE_ID");
    }



    /**
     * Text pushes only report the discard and are not cancelled here; every other type stops an
     * animated banner if needed, cancels the notification and then reports the discard.
     */
    private void pushDeleteAction(Context context, NotificationPayload notificationData) {

        NLog.e(TAG + " :: Inside pushDeleteAction() :: 0000000000000000000000000000000000" + " - Delete intent");

        if (pushType != null) {


            if (pushType.equalsIgnoreCase("text")) {

                NLog.e(TAG + " :: " + "dddddddddddddddddddddddddddddddddddd" + " - Delete text push intent");
                FCMAnalyticsBroadcastReceiver.this.sendPushEvents(DISCARD_PUSH);

            } else {

                if (notificationData != null && notificationData.getlayoutType().equalsIgnoreCase("animated_banner")) {
                    NLog.e(TAG + " :: " + "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee" + " - animated banner");
                    // Drops pending messages with what value 0 from the static
                    // CarouselNotification.handler; since the handler is shared, this affects
                    // every notification posting through it.
                    CarouselNotification.handler.removeMessages(0);
                }

                cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));
                FCMAnalyticsBroadcastReceiver.this.sendPushEvents(DISCARD_PUSH);

            }

        } else {

            NLog.e(TAG + " :: " + "222222222222222222222222222222222222222222222222222" + " - Delete intent - pushType is null");

        }




    }

    /**
     * Text pushes report the open and launch the default class with an empty deep link, without
     * cancelling the notification; rich pushes route by "open_type" to a native class or an
     * external view intent.
     */
    private void pushOpenAction(Context context, NotificationPayload notificationData) {

        NLog.e(TAG + " :: Inside pushOpenAction() :: " + "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" + " - Open intent");

        if (pushType != null) {

            if (pushType.equalsIgnoreCase("text")) {

                NLog.e(TAG + " :: " + "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb" + " - Open intent");

                // The event is sent before the launch, so it is still recorded if startActivity
                // throws, which would then end in the outer catch.
                FCMAnalyticsBroadcastReceiver.this.sendPushEvents(OPEN_PUSH);
                Intent launchIntent = new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context, ""));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);


            } else {


                String deepLinkValue = receivedBundle.getString("open_endpoint");
                // This local shadows the field: the field keeps "push_type", while this holds
                // "open_type".
                String pushType = receivedBundle.getString("open_type");

                if (pushType != null) {

                    // The open event is sent for any non-null open_type, including values other
                    // than "native" or "external", which then launch nothing and leave the
                    // notification shown.
                    FCMAnalyticsBroadcastReceiver.this.sendPushEvents(OPEN_PUSH);

                    if (pushType.equalsIgnoreCase("native")) {

                        NLog.e(TAG + " :: " + "oooooooooooooooooooooooooooooooooooooooo" + " - Open intent - pushType is NATIVE " + " ::  deeplinkValue:"+deepLinkValue);

                        try {
                            Intent launchIntent = new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context, deepLinkValue));
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }


                        cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));

                    } else if (pushType.equalsIgnoreCase("external")) {

                        NLog.e(TAG + " :: " + " ppppppppppppppppppppppppppppppppppppppppppppp" + " - Open intent - pushType is EXTERNAL "+ " ::  deeplinkValue:"+deepLinkValue);

                        try {
                            // The endpoint is handed to the system as a view intent, so any
                            // installed app that handles that URI can open it.
                            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkValue));
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Reached even when no app handles the URI, because that exception is
                        // caught just above.
                        cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));

                    }
                } else {
                    NLog.e("..............pushType is null........");
                }

            }

        } else {

            NLog.e(TAG + " :: " + "cccccccccccccccccccccccccccccccccccccccccccc" + " - Open intent" + " - pushType is null");
        }





    }


    /**
     * getDir creates "<id>_noti" in app-private storage if it is missing; its files are deleted
     * first because File.delete fails on a non-empty directory, and only direct children are
     * removed. Afterwards the system notification with that id is cancelled and its stored payload
     * removed, so later lookups for the id return null.
     */
    private void cancelNotification(Context context, int noti_id) {

        File dir = context.getDir(noti_id + "_noti",
                Context.MODE_PRIVATE);
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File temp_file : children) {
                temp_file.delete();
            }
            dir.delete();
        }
        dir.delete();
        NotificationManagerCompat.from(context).cancel(noti_id);
        NAZARASDK.FirebaseNSDK.getComplexPreference().removeObject(noti_id + "");

    }


    /**
     * Builds one analytics event from the payload and the recorded message id; "messageId" is
     * required, while the optional fields default to "" so the event bundle always carries every
     * key.
     */
    private void sendPushEvents(String pushEventType) {

        String tempMsgId = "";
        String campaignId = "";
        String campaignName = "";
        String variantId = "";
        String variantName = "";
        String appId = "";
        String appName = "";
        String displayWhen = "";
        String topic = "";
        String Type = "";

        try {
            JSONObject jsonObj = new JSONObject(fcmPushPayloadMap);

            // A missing "messageId" throws JSONException, caught at the end, so no event is sent.
            tempMsgId = jsonObj.getString("messageId");

            if (jsonObj.has("campaignId")) {
                campaignId = jsonObj.getString("campaignId");
            }

            if (jsonObj.has("campaignName")) {
                campaignName = jsonObj.getString("campaignName");
            }

            if (jsonObj.has("appId")) {
                appId = jsonObj.getString("appId");
            }

            if (jsonObj.has("appName")) {
                appName = jsonObj.getString("appName");
            }

            if (jsonObj.has("displayWhen")) {
                displayWhen = jsonObj.getString("displayWhen");
            }

            if (jsonObj.has("topic")) {
                topic = jsonObj.getString("topic");
            }

            if (jsonObj.has("type")) {
                Type = jsonObj.getString("type");
            }

            if (jsonObj.has("variantId")) {
                variantId = jsonObj.getString("variantId");
            }

            if (jsonObj.has("variantName")) {
                variantName = jsonObj.getString("variantName");
            }

            NLog.e("tempMsgId :: " + tempMsgId + "  &&  campaignId:" + campaignId + "  &&  campaignName:" + campaignName + "  &&    &&  appId:" + appId + "  &&    &&  displayWhen:" + displayWhen + "  &&    &&  topic:" + topic + "  &&    &&  Type:" + Type);


            if (pushEventType.equalsIgnoreCase("discardPush")) {

                // Payload id "m1" with lastDiscardPushId "M1" keeps "m1"; with "m2" it becomes
                // "m2"; with null, equalsIgnoreCase returns false and the id becomes null.
                if (!tempMsgId.equalsIgnoreCase(lastDiscardPushId)) {
                    tempMsgId = lastDiscardPushId;
                }

                NLog.e("After ---- tempMsgId :: " + tempMsgId + "  &&  lastOpenPushId :: " + lastOpenPushId + "  &&  lastDiscardPushId :: " + lastDiscardPushId);

                Bundle bundle = new Bundle();
                bundle.putString("nz_msg_id", tempMsgId);
                bundle.putString("date", NAZARASDK.Util.getCurrentDate());
                bundle.putString("campaign_id", campaignId);
                bundle.putString("campaign_name", campaignName);
                bundle.putString("variant_id", variantId);
                bundle.putString("variant_name", variantName);
                bundle.putString("app_id", appId);
                bundle.putString("app_name", appName);
                bundle.putString("topic", topic);
                bundle.putString("campaign_type", Type);
                bundle.putString("display_when", displayWhen);
                // Epoch milliseconds as a string, alongside the formatted date from Util.
                bundle.putString("event_time", System.currentTimeMillis() + "");

                // The Firebase user id and the "device_id" user property are set before every
                // event; when the analytics instance is missing, initFirebaseAnalytics runs first
                // and the next lines use FirebaseManager.mFirebaseAnalytics directly.
                if (FirebaseManager.mFirebaseAnalytics != null) {

                    NLog.e("---------- mFirebaseAnalytics is not  null --------" + " nz_notification_discard");

                    String user_id = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(user_id);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + user_id + " -------- device_id : " + NAZARASDK.Util.getUserId());

                } else {

                    NLog.e("---------- mFirebaseAnalytics is null --------" + " nz_notification_discard");
                    NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
                    String user_id = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(user_id);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + user_id + " -------- device_id : " + NAZARASDK.Util.getUserId());
                }

                // Sent under "nz_notification_discard" with the bundle built above.
                NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_discard", bundle);


            } else if (pushEventType.equalsIgnoreCase("openPush")) {


                // Same substitution as the discard case, against lastOpenPushId.
                if (!tempMsgId.equalsIgnoreCase(lastOpenPushId)) {
                    tempMsgId = lastOpenPushId;
                }

                NLog.e("After ---- tempMsgId :: " + tempMsgId + "  &&  lastOpenPushId :: " + lastOpenPushId + "  &&  lastDiscardPushId :: " + lastDiscardPushId);

                Bundle bundle = new Bundle();
                bundle.putString("nz_msg_id", tempMsgId);
                bundle.putString("date", NAZARASDK.Util.getCurrentDate());
                bundle.putString("campaign_id", campaignId);
                bundle.putString("campaign_name", campaignName);
                bundle.putString("variant_id", variantId);
                bundle.putString("variant_name", variantName);
                bundle.putString("app_id", appId);
                bundle.putString("app_name", appName);
                bundle.putString("topic", topic);
                bundle.putString("campaign_type", Type);
                bundle.putString("display_when", displayWhen);
                bundle.putString("event_time", System.currentTimeMillis() + "");

                if (FirebaseManager.mFirebaseAnalytics != null) {

                    NLog.e("---------- mFirebaseAnalytics is not  null --------" + " nz_notification_open");

                    String user_id = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(user_id);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + user_id + " -------- device_id : " + NAZARASDK.Util.getUserId());

                } else {

                    NLog.e("---------- mFirebaseAnalytics is null --------" + " nz_notification_open");
                    NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
                    String user_id = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(user_id);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + user_id + " -------- device_id : " + NAZARASDK.Util.getUserId());
                }

                // Sent under "nz_notification_open" with the same set of keys as the discard
                // event.
                NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_open", bundle);



            }

        } catch (Exception e) {
            // Any failure while reading the payload or logging drops this event with only a stack
            // trace.
            e.printStackTrace();
        }

    }


}
