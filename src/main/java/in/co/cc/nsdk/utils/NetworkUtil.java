package in.co.cc.nsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that isn't connected yet, counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Appends the params to the url as an encoded query string; null or empty params leave the url
     * as it is.
     */
    public static String getUrlWithParams(String url, HashMap<String, String> params) {
        if (params == null || params.isEmpty())
            return url;
        StringBuilder sb = new StringBuilder(url);
        // An existing query gets '&', otherwise '?' starts one. For example, "a?x=1" with {y: "b
        // c"} gives "a?x=1&y=b%20c".
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first)
                sb.append('&');
            first = false;
            // A null value is sent as "k=". Parameter order follows the HashMap and is not fixed.
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return sb.toString();
    }
}
