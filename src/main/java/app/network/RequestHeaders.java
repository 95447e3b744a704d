/*
 * Adds authentication and country headers to an HttpRequest. buildAuthId hashes a key built from
 * pieces of the email, the package name and a formatted UTC time. addAuthHeaders puts that hash
 * into the header map alongside the inputs it came from.
 */
package app.network;

import android.text.TextUtils;

import app.inappbrowser.DeviceUtils;
import app.inappbrowser.ZaprLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RequestHeaders extends HttpRequest {

    public static String buildAuthId(String packageName, String email, long serverTime) {
        String authString = "";
        try {
            String key1 = "";
            String key2 = "";
            if (!TextUtils.isEmpty(email)) {
                key1 = email.substring(0, 5);
                key2 = email.substring(email.length() - 5, email.length());
            }
            // serverTime is read as milliseconds since the epoch. For example, 0 formats as
            // "00:00:00:1970:01:01", with seconds first and day last.
            Date date = (new Date(serverTime));
            // Locale.US and the UTC zone keep the digits and the hour the same on every device
            // setting.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ss:mm:HH:yyyy:MM:dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String d = dateFormat.format(date);
            String key = key1 + key2 + packageName + d;
            authString = DeviceUtils.md5Hex(key);
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
        return authString;
    }


    public void addAuthHeaders(String packageName, String email, long serverTime, String deviceId) {
        this.getHeaders().put("auth-id", buildAuthId(packageName, email, serverTime));
        this.getHeaders().put("package-name", packageName);
        // Sends the same serverTime that went into the hash, as a decimal string.
        this.getHeaders().put("timestamp", "" + serverTime);
        // The email argument is sent under the advt-id header.
        this.getHeaders().put("advt-id", email);
        this.getHeaders().put("device-id", deviceId);
    }

    public void addCountryCode(String countryCode) {
        // A null or empty code leaves the header unset instead of sending a blank value.
        if (!TextUtils.isEmpty(countryCode)) {
            this.getHeaders().put("country-code", countryCode);
        }
    }
}
