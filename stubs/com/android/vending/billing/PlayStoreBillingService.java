// Stand-in for the Google Play Store's in-app billing service (what IabHelper binds with the action
// com.android.vending.billing.InAppBillingService.BIND): it knows only the products a test adds with
// addProduct and owns only the purchases a test sets with setPurchase, so it answers unpaid: no
// purchase, and a buy intent that opens the store's purchase screen, whose result the caller gets.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** type + "/" + sku -> SKU details JSON */
    private static final Map<String, String> products = new LinkedHashMap<>();
    /** type + "/" + sku -> {purchase JSON, signature} */
    private static final Map<String, String[]> purchases = new LinkedHashMap<>();
    /** Whether the user's Play account can pay; only a test's own call takes it away. */
    private static volatile boolean billingAvailable = true;

    private final Context context;

    public PlayStoreBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A product as set up in the Play console (type "subs" or "inapp"). */
    public static synchronized void addProduct(String type, String sku, String price) {
        try {
            products.put(type + "/" + sku, new JSONObject().put("productId", sku).put("type", type)
                    .put("price", price).put("title", sku).put("description", sku).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Only a test's own call makes the user own something: the purchase JSON and its signature. */
    public static synchronized void setPurchase(String type, String sku, String purchaseJson, String signature) {
        // The signature is stored as given and is never checked here. The Play service signs
        // purchase data with the app's license key.
        purchases.put(type + "/" + sku, new String[]{purchaseJson, signature});
    }

    /** A device whose Play account can't pay (no account, a country without billing) answers unavailable. */
    public static synchronized void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        billingAvailable = true;
    }

    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return billingAvailable && supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (!supported(apiVersion, type) || skus == null) {
            out.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return out;
        }
        ArrayList<String> details = new ArrayList<>();
        synchronized (PlayStoreBillingService.class) {
            for (String sku : skus) {
                String json = products.get(type + "/" + sku);
                if (json != null) details.add(json);
            }
        }
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle out = new Bundle();
        synchronized (PlayStoreBillingService.class) {
            if (!supported(apiVersion, type)) {
                out.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            } else if (!products.containsKey(type + "/" + sku)) {
                out.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            } else if (purchases.containsKey(type + "/" + sku)) {
                out.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            } else {
                Intent screen = new Intent(ACTION_PURCHASE).setPackage(PACKAGE)
                        .putExtra("packageName", packageName).putExtra("sku", sku)
                        .putExtra("type", type).putExtra("developerPayload", developerPayload);
                out.putInt("RESPONSE_CODE", RESULT_OK);
                out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        return out;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle out = new Bundle();
        if (!supported(apiVersion, type)) {
            out.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return out;
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (PlayStoreBillingService.class) {
            for (Map.Entry<String, String[]> e : purchases.entrySet()) {
                if (e.getKey().startsWith(type + "/")) {
                    skus.add(e.getKey().substring(type.length() + 1));
                    data.add(e.getValue()[0]);
                    signatures.add(e.getValue()[1]);
                }
            }
        }
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return out;
    }
}
