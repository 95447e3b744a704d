/*
 * Handles Firebase instance-ID token refreshes by reading the new token, storing it in the SDK's
 * Firebase holder, passing it to the registered token listener, and then subscribing the device to
 * a fixed topic. These steps run in that order inside one try block, so an exception in storing or
 * notifying skips the topic subscription.
 */
package in.co.cc.nsdk.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.NLog;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        NLog.e(TAG + " :: " + "Refreshed token: " + refreshedToken);
        NLog.e(TAG + " :: " + "******************************** Entering onTokenRefresh() *********************************");
        // getToken can return null before a token exists, so nothing is stored or subscribed then.
        if (refreshedToken != null) {


            try {

                // The token is stored before the listener is told, so the listener can read it
                // back.
                NAZARASDK.FirebaseNSDK.setFCMTokenId(refreshedToken);
                NAZARASDK.FirebaseNSDK.getFCMTokenListener().onFCMTokenRefreshed(refreshedToken);

                NLog.e(TAG + " :: " + "************* Successfully subscribed to Topic *********************");
                FirebaseMessaging.getInstance().subscribeToTopic("everyone-android");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }


    private void sendRegistrationToServer(String token) {

        if (token != null) {
            token.length();
        }
    }

}
