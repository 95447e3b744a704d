package in.co.cc.nsdk.subscription;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.cc.nsdk.subscription.util.Purchase;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a store purchase with the subscription server under the user's email: POST
 * &lt;subscriptionURL&gt;/add. The server answers "Added Successfully!", "Duplicate Subscription" or an
 * error text, which is handed to the callback as it is ("Failure" when the request fails).
 */
public class AddUserDetailsSubscription {

    private static final String TAG = "AddUserDetailsSubscription";

    public interface UserDetailsSubscriptionCallback {
        void onResponse(String response);
    }

    public AddUserDetailsSubscription(final Activity activity, final Purchase purchase,
                                      final UserDetailsSubscriptionCallback callback) {
        final CheckUserSubscription check = CheckUserSubscription.getInstance();
        String url = check.getSubscriptionURL() + "/add";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                NLog.e(TAG + " :: " + response);
                // The reply is trimmed and null becomes "", so the caller's exact,
                // case-insensitive text compare is not broken by whitespace around the reply.
                callback.onResponse(response == null ? "" : response.trim());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NLog.e(TAG + " :: error " + error);
                // Every failure turns into "Failure", which matches neither success answer, so the
                // caller reports an error.
                callback.onResponse("Failure");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // String.valueOf turns a missing email into the text "null" instead of leaving the
                // parameter out.
                params.put("email", String.valueOf(purchase.getmEmailId()));
                params.put("order_id", purchase.getOrderId());
                params.put("subscription_id", purchase.getSku());
                params.put("purchase_token", purchase.getToken());
                params.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
                params.put("package_name", activity.getPackageName());
                params.put("device_id", SubscriptionBase.getDeviceId(activity));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This sends the same secret-key header as /check.
                return check.getHeaders();
            }
        };
        // This uses the shared queue, which is created on first use.
        check.getRequestQueue(activity.getApplicationContext()).add(request);
    }
}
