package in.co.cc.nsdk.fcm.payload;

/**
 * Log tag and the extra keys shared by the push notifications and FCMAnalyticsBroadcastReceiver.
 */
public class AppConstants {

    public static final String APPTAG = "NSDK";

    /**
     * Keys of the Bundle each notification intent carries; the receiver reads them back by these
     * exact names.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String INDEX = "INDEX";
    public static final String DEEP_LINK = "DEEP_LINK";

    public static final class NSDK_FEATURES {
        public static final String NSDK_VERSION = "1.00";
        public static final String[] NEW_FEATURES = {"text_push", "advanced_push", "scheduled_push", "inapp_message"};
    }
}
