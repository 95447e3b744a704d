/*
 * Receives FCM messages, and for each one with a data payload logs an nz_notification_receive
 * analytics event built from the payload's campaign fields, then passes the same map to
 * NAZARASDK.FirebaseNSDK.sendFCMPush. Before logging, the analytics instance in FirebaseManager is
 * given the Firebase user id and a device_id user property, with initFirebaseAnalytics called
 * first when that instance is null. Errors while building or logging the event are printed and
 * swallowed, so they do not stop the push from being forwarded.
 */
package in.co.cc.nsdk.fcm;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.NLog;

import java.util.Map;

import org.json.JSONObject;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Builds the event bundle from the data map; each optional field that is absent becomes an
     * empty string, so each logged event carries the same set of keys.
     */
    private void sendReceivePushEvent(Map<String, String> data) {

        try {
            JSONObject jsonObjectData = new JSONObject(data);

            String campaign_id, campaign_name, app_id, app_name, display_when, topic, campaign_type, variant_name, variant_id;
            // getString throws JSONException when messageId is absent, which skips the whole event
            // through the catch below; it is the only required key.
            String tempMsgId = jsonObjectData.getString("messageId");

            if (jsonObjectData.has("campaignId")) {
                campaign_id = jsonObjectData.getString("campaignId");
            } else {
                campaign_id = "";
            }


            if (jsonObjectData.has("campaignName")) {
                campaign_name = jsonObjectData.getString("campaignName");
            } else {
                campaign_name = "";
            }

            if (jsonObjectData.has("appId")) {
                app_id = jsonObjectData.getString("appId");
            } else {
                app_id = "";
            }


            if (jsonObjectData.has("appName")) {
                app_name = jsonObjectData.getString("appName");
            } else {
                app_name = "";
            }

            if (jsonObjectData.has("displayWhen")) {
                display_when = jsonObjectData.getString("displayWhen");
            } else {
                display_when = "";
            }

            if (jsonObjectData.has("topic")) {
                topic = jsonObjectData.getString("topic");
            } else {
                topic = "";
            }

            if (jsonObjectData.has("type")) {
                campaign_type = jsonObjectData.getString("type");
            } else {
                campaign_type = "";
            }

            if (jsonObjectData.has("variantId")) {
                variant_id = jsonObjectData.getString("variantId");
            } else {
                variant_id = "";
            }


            if (jsonObjectData.has("variantName")) {
                variant_name = jsonObjectData.getString("variantName");
            } else {
                variant_name = "";
            }


            NLog.e("tempMsgId :: " + tempMsgId + "  &&  campaignId:" + campaign_id + "  &&  campaignName:" + campaign_name + "  &&    &&  appId:"
                    + app_id + "  &&    &&  displayWhen:" + display_when + "  &&    &&  topic:" + topic + "  &&    &&  Type:" + campaign_type);


            // Send Analytics Receive Notification
            Bundle bundle = new Bundle();
            // Bundle keys are snake_case analytics parameter names renamed from the camelCase
            // payload keys, e.g. campaignId becomes campaign_id and messageId becomes nz_msg_id.
            bundle.putString("nz_msg_id", tempMsgId);

            bundle.putString("date", NAZARASDK.Util.getCurrentDate());

            bundle.putString("campaign_id", campaign_id);

            bundle.putString("campaign_name", campaign_name);

            bundle.putString("variant_id", variant_id);

            bundle.putString("variant_name", variant_name);

            bundle.putString("app_id", app_id);

            bundle.putString("app_name", app_name);

            bundle.putString("topic", topic);

            bundle.putString("campaign_type", campaign_type);

            bundle.putString("display_when", display_when);

            // event_time holds System.currentTimeMillis() as a decimal string, kept separate from
            // the formatted date above.
            bundle.putString("event_time", "" + System.currentTimeMillis());


            // Both branches set the user id and device_id property on every receive so the event
            // is tied to the current user; the null branch first calls initFirebaseAnalytics, and
            // the lines after it rely on that leaving mFirebaseAnalytics non-null, otherwise the
            // NullPointerException is caught and no event is logged.
            if (FirebaseManager.mFirebaseAnalytics != null) {

                NLog.e("---------- mFirebaseAnalytics is not  null -------- " + "nz_notification_receive");
                String firebaseUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                FirebaseManager.mFirebaseAnalytics.setUserId(firebaseUserID);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());

                NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + firebaseUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());

            } else {
                NLog.e("---------- mFirebaseAnalytics is null -------- " + "nz_notification_receive");

                NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();

                String firebaseUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                FirebaseManager.mFirebaseAnalytics.setUserId(firebaseUserID);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());

                NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + firebaseUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());

            }

            // Logged only after the user id and property are set, so the event is recorded with
            // them.
            NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_receive", bundle);


        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void onDeletedMessages() {
        // Called when pending messages were dropped before delivery; this only adds a log line
        // after the default handling.
        super.onDeletedMessages();
        NLog.e(TAG + " :: ****** Inside onDeletedMessages() ************");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NLog.e(TAG + " :: From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            NLog.e(TAG + " :: Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();

            // Analytics runs first but cannot block forwarding, since sendReceivePushEvent catches
            // every Throwable.
            sendReceivePushEvent(data);
            NAZARASDK.FirebaseNSDK.sendFCMPush(data);

        } else {
            NLog.e(TAG + " :: ****************** Data payload is null ***************");
        }

    }
}
