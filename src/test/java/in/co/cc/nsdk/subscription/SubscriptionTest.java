package in.co.cc.nsdk.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.NAZARASDK;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The subscription gate: server check, Play inventory (unpaid unless the test sets a purchase) and the purchase dialog. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private static final String SKU = "cbjr2_weekly";
    private static final String SERVER = "https://rewards.example/api/v1/subscription";
    private static final String SECRET = "cbjr2-app-secret";

    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new RSA pair and hands only its public half to the gate as license_key.
        // A signature not made with the matching private key cannot verify.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // This price string appears in the dialog text "Subscribe for ₹99.00".
        PlayStoreBillingService.addProduct("subs", SKU, "₹99.00");
    }

    /** Starts the gate as NAZARASDK does after login. */
    private Activity startGate() {
        Activity activity = Host.launch().get();
        // gratify_value 50 is what getGratify_value returns afterwards.
        Host.applyConfig("{\"subscription\":{\"enable_new\":true,\"subscriptionID\":\"" + SKU + "\",\"subscriptionURL\":\""
                + SERVER + "\",\"app_secret\":\"" + SECRET + "\",\"license_key\":\""
                + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\",\"gratify_value\":50}}");
        NAZARASDK.initializeNSDK(activity);
        return activity;
    }

    /** The user picks an account in the picker the gate opens. */
    private static void pickAccount(Activity activity, String email) throws Exception {
        // The picker is started asynchronously, so the test waits before taking it and checking
        // its request code.
        Host.await("account picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(SubscriptionBase.REQUEST_CODE_EMAIL_ID, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The chosen account is returned through NAZARASDK with the same request code, as the
        // platform would deliver it.
        NAZARASDK.onActivityResult(SubscriptionBase.REQUEST_CODE_EMAIL_ID, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
    }

    /** What the subscription server answers for this email, asked as the app asks. */
    private static String serverCheck(String email) throws Exception {
        // The server is asked directly with the app secret header, to show that nothing was
        // registered for this email.
        return Host.http("GET", SERVER + "/check?subscription_id=" + SKU + "&email=" + email
                + "&package_name=com.nordedex.cbjr2", null, "x-nordedex-app-secret-key", SECRET);
    }

    @Test
    public void unsubscribedUserIsOfferedTheSubscriptionAndStaysUnpaid() throws Exception {
        Activity activity = startGate();
        pickAccount(activity, "new.player@example.com");
        Host.await("subscription dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Subscribe for ₹99.00", shadowOf(dialog).getMessage().toString());
        assertEquals(50, NAZARASDK.GoogleSubscription.getGratify_value());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
        // The store's purchase screen is started as an IntentSender under REQUEST_CODE_DEVICE_ID,
        // and its result is expected back with that code.
        assertEquals(SubscriptionBase.REQUEST_CODE_DEVICE_ID, purchase.requestCode);
        // the user backs out of the store's purchase screen
        NAZARASDK.onActivityResult(SubscriptionBase.REQUEST_CODE_DEVICE_ID, Activity.RESULT_CANCELED, new Intent());
        assertFalse(NAZARASDK.GoogleSubscription.isUserSubscribe());
        assertEquals("Subscription not Found", serverCheck("new.player@example.com"));
    }

    @Test
    public void failedBillingSetupLeavesThePlayerUnsubscribed() throws Exception {
        // This must be set before startGate so that the billing setup already sees billing as
        // unavailable.
        PlayStoreBillingService.setBillingAvailable(false);
        startGate();
        // Running the queued main-thread work makes any exception from the failed setup surface
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        // no price query, no dialog, and nothing thrown on the main thread
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(NAZARASDK.GoogleSubscription.isUserSubscribe());
    }

    @Test
    public void forgedStorePurchaseIsDropped() throws Exception {
        String json = "{\"orderId\":\"GPA.1234\",\"packageName\":\"com.nordedex.cbjr2\",\"productId\":\"" + SKU
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok-1\"}";
        // The signature is just Base64 of plain bytes and was not made with the test key pair, so
        // verification has to reject it.
        PlayStoreBillingService.setPurchase("subs", SKU, json, Base64.getEncoder().encodeToString("forged".getBytes()));
        pickAccount(startGate(), "subscriber@example.com");
        // the forged purchase is dropped: the user is offered the subscription, nothing is registered
        Host.await("subscription dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(NAZARASDK.GoogleSubscription.isUserSubscribe());
        assertEquals("Subscription not Found", serverCheck("subscriber@example.com"));
    }
}
