package in.co.cc.nsdk.fcm;

/**
 * Told each time Firebase issues or refreshes the FCM registration token.
 */
public interface FCMTokenObserver {
    /**
     * Receives the token as issued; a later call replaces any token given earlier.
     */
    void onFCMTokenRefreshed(String fcmToken);
}
