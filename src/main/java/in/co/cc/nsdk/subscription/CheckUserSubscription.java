package in.co.cc.nsdk.subscription;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.subscription.util.Purchase;
import in.co.cc.nsdk.utils.NLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The subscription gate from the config. init asks the user for the Google account to check (once;
 * the email is kept), then asks the subscription server, GET &lt;subscriptionURL&gt;/check, whether
 * that account holds subscriptionID; the server answers "Success", "Subscription not Found" or
 * "Failure". showDialog offers the subscription at the store's price; a purchase counts only once
 * the server has registered it.
 */
public class CheckUserSubscription {

    private static final String TAG = "CheckUserSubscription";
    private static CheckUserSubscription sInstance;

    public String subscriptionID;
    public String license_key;
    public boolean debug;
    private boolean enable_new;
    private String enable_version;
    private String enable_device_id;
    private boolean test_enable;
    private String subscriptionURL;
    private String redir_app_package;
    private String app_secret;
    private boolean is_subscription;
    private int gratify_value;

    private boolean userSubscribe = false;
    private Activity mActivity;
    private CheckSubscriptionCallback mCallback;
    private RequestQueue mRequestQueue;

    /**
     * One instance is shared by the check, the dialog and AddUserDetailsSubscription. enable()
     * must run first, because the URL, id and secret all come from it.
     */
    public static CheckUserSubscription getInstance() {
        if (sInstance == null) {
            sInstance = new CheckUserSubscription();
        }
        return sInstance;
    }

    /**
     * Copies the config's subscription block; isEnabled, the server calls and the headers read
     * these fields.
     */
    public void enable(boolean enable_new, String enable_version, String enable_device_id, boolean test_enable,
                       String subscriptionID, String subscriptionURL, String redir_app_package, boolean debug,
                       String app_secret, String license_key, boolean is_subscription, int gratify_value) {
        this.enable_new = enable_new;
        this.enable_version = enable_version;
        this.enable_device_id = enable_device_id;
        this.test_enable = test_enable;
        this.subscriptionID = subscriptionID;
        this.subscriptionURL = subscriptionURL;
        this.redir_app_package = redir_app_package;
        this.debug = debug;
        this.app_secret = app_secret;
        this.license_key = license_key;
        this.is_subscription = is_subscription;
        this.gratify_value = gratify_value;
    }

    /**
     * Exact match against ';'-separated entries, each one trimmed. For example, "1.2; 1.3"
     * contains "1.3" but not "1". A null list or a null value matches nothing.
     */
    private static boolean listContains(String list, String value) {
        if (list == null || value == null) return false;
        for (String entry : list.split(";")) {
            if (entry.trim().equals(value)) return true;
        }
        return false;
    }

    /**
     * On when enable_new is set with a subscription id and a server; an enable_version list limits
     * it to those app versions, and test_enable to the device ids in enable_device_id.
     */
    public boolean isEnabled() {
        if (!enable_new || subscriptionID == null || subscriptionURL == null) return false;
        // A null or blank version list sets no version limit.
        if (enable_version != null && !enable_version.trim().isEmpty()
                && !listContains(enable_version, NAZARASDK.Util.getAppVersion())) return false;
        // With test_enable set and no device list, the gate is off on every device.
        if (test_enable && !listContains(enable_device_id, NAZARASDK.Util.getUserId())) return false;
        return true;
    }

    public void setContext(Activity activity) {
        mActivity = activity;
    }

    String getSubscriptionURL() {
        return subscriptionURL;
    }

    /**
     * One queue for the subscription server's requests, with its own small disk cache.
     */
    RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            // The queue has its own 1 MiB (1024 * 1024 bytes) disk cache in
            // <cacheDir>/subscription.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "subscription"), 1024 * 1024),
                    new BasicNetwork(new HurlStack()));
            // The queue is started once and kept for all later requests.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The header is always sent; a missing secret goes out as an empty value rather than null.
        headers.put("x-nordedex-app-secret-key", app_secret == null ? "" : app_secret);
        return headers;
    }

    private String storedEmail() {
        return SPManager.getInstance(mActivity).getUserEmailId();
    }

    /**
     * Asks the server for a known email at once. Otherwise it opens the Google account picker, and
     * the answer arrives via onActivityResult, which the host activity must forward.
     */
    public void init(Activity activity, CheckSubscriptionCallback callback) {
        mActivity = activity;
        mCallback = callback;
        String email = storedEmail();
        // A stored email skips the picker, so every later run checks that same account.
        if (email != null) {
            checkServer(email);
            return;
        }
        // Only Google accounts are offered.
        Intent picker = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        try {
            activity.startActivityForResult(picker, SubscriptionBase.REQUEST_CODE_EMAIL_ID);
        } catch (ActivityNotFoundException e) {
            NLog.e(TAG + " :: no account picker");
            // A device with no account picker fails at once, with no email.
            callback.onResponse("Failure", new PurchaseData(null));
        }
    }

    private void checkServer(final String email) {
        // The reply goes to the callback that was current when the request was sent. With no
        // callback, no request is made.
        final CheckSubscriptionCallback callback = mCallback;
        if (callback == null) return;
        String url = subscriptionURL + "/check?subscription_id=" + Uri.encode(subscriptionID)
                + "&email=" + Uri.encode(email)
                + "&package_name=" + Uri.encode(mActivity.getPackageName())
                + "&device_id=" + Uri.encode(SubscriptionBase.getDeviceId(mActivity));
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (debug) NLog.e(TAG + " :: check " + response);
                // The reply is trimmed so callers can compare it exactly with "Success" or
                // "Subscription not Found".
                callback.onResponse(response == null ? "" : response.trim(), new PurchaseData(email));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NLog.e(TAG + " :: check error " + error);
                callback.onResponse("Failure", new PurchaseData(email));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return CheckUserSubscription.this.getHeaders();
            }
        };
        getRequestQueue(mActivity.getApplicationContext()).add(request);
    }

    /**
     * The account picker's result (REQUEST_CODE_EMAIL_ID) starts the server check, with no email
     * when the user backed out; the store's purchase screen result (REQUEST_CODE_DEVICE_ID) goes to
     * the billing helper.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == SubscriptionBase.REQUEST_CODE_EMAIL_ID) {
            String email = intent == null ? null : intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (responseCode == Activity.RESULT_OK && email != null) {
                // The picked account is saved, so the picker is shown only once.
                SPManager.getInstance(mActivity).setUserEmailId(email);
                checkServer(email);
            } else if (mCallback != null) {
                mCallback.onResponse("Failure", new PurchaseData(null));
            }
        } else if (requestCode == SubscriptionBase.REQUEST_CODE_DEVICE_ID && mActivity != null) {
            // handleActivityResult ignores any code that is not the one the purchase flow was
            // started with.
            SubscriptionBase.getInstance(mActivity).getIabHelper().handleActivityResult(requestCode, responseCode, intent);
        }
    }

    public void showDialog(final Activity activity, final String price, final SubscriptionDialogListener listener) {
        // Dialogs must be built and shown on the UI thread, and this method may be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Go Premium");
                builder.setMessage("Subscribe for " + price);
                // Back presses and outside taps are ignored, so the dialog ends only through one
                // of its buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TDLogEvent(action("SUBSCRIBE_CLICKED"));
                        SubscriptionBase.getInstance(activity).subscribe(new SubscriptionBase.SubscriptionFinishedListener() {
                            @Override
                            public void onSuccess(Purchase purchase) {
                                // The purchase is tagged with the stored email, so the server
                                // registers it under the account that /check asks about.
                                purchase.setmEmailId(storedEmail());
                                new AddUserDetailsSubscription(activity, purchase,
                                        new AddUserDetailsSubscription.UserDetailsSubscriptionCallback() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Both answers mean the server now holds this
                                                // purchase. Anything else, including "Failure", goes
                                                // to onError.
                                                if (response.equalsIgnoreCase("Added Successfully!")
                                                        || response.equalsIgnoreCase("Duplicate Subscription")) {
                                                    TDLogEvent(action("USER_SUBSCRIBED"));
                                                    listener.onSuccess(response);
                                                } else {
                                                    listener.onError(response);
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TDLogEvent(action("CANCELLED"));
                        listener.onError("Cancelled");
                    }
                });
                // A finishing activity cannot show a dialog. DIALOG_SHOWN is logged only when the
                // dialog is really shown.
                if (!activity.isFinishing()) {
                    builder.create().show();
                    TDLogEvent(action("DIALOG_SHOWN"));
                }
            }
        });
    }

    public void showCongratulationsDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Congratulations!");
                builder.setMessage("You are now subscribed.");
                builder.setPositiveButton("OK", null);
                if (!activity.isFinishing()) builder.create().show();
            }
        });
    }

    /**
     * A fresh map per event, because TDLogEvent adds subscription_id to the map it is given.
     */
    private static HashMap<String, String> action(String action) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        return map;
    }

    public int getGratify_value() {
        return gratify_value;
    }

    public boolean getUserSubscribe() {
        return userSubscribe;
    }

    public void setUserSubscribe(boolean subscribe) {
        userSubscribe = subscribe;
    }

    public void TDLogEvent(HashMap<String, String> map) {
        map.put("subscription_id", subscriptionID);
        NAZARASDK.Analytics.TDLogEvent("nordedex_google_subscription", map);
    }

    public void onDestroy() {
        // Disposes the billing helper of the last activity given through init or setContext.
        if (mActivity != null) {
            SubscriptionBase.getInstance(mActivity).dispose();
        }
    }
}
