package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.tellalin.overlay.MraidCallback;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;

/** Device facts: permissions, network, screen and location. */
public final class AppUtils {
    private static LocationListener locationListener;

    private AppUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted instead of throwing.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            Logger.printStackTrace(t);
            return false;
        }
    }

    /** "wifi", "mobile" or "offline". */
    public static String getNetworkName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "offline";
            // Every connected type other than Wi-Fi, such as ethernet or Bluetooth, is reported as
            // mobile.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable t) {
            return "offline";
        }
    }

    /** "TABLET" for large screens, else "PHONE". */
    public static String getDeviceType(Context context) {
        // Keeps only the size bits of screenLayout: LARGE and XLARGE count as tablet, while SMALL,
        // NORMAL and UNDEFINED count as phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "TABLET" : "PHONE";
    }

    /** The screen as "WIDTHXHEIGHT" in pixels, e.g. "1080X1920". */
    public static String getScreenResolution() {
        // System resources need no context; width and height swap when the orientation changes.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "X" + metrics.heightPixels;
    }

    public static boolean isLocationAvailable(Context context) {
        // Either the fine or the coarse permission is enough.
        return hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                || hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** Location is used only where the user's data-access consent allows it. */
    public static boolean isLocationAllowed() {
        return !AdManager.getInstance().getDataAccessConsent().isGDPRRestricted();
    }

    public static Location getLastKnownLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked. The newest fix by timestamp wins, and the result
            // is null when none has one.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static void startLocationUpdates(Context context, final MraidCallback callback) {
        try {
            // Any earlier listener is removed first, so at most one listener is registered and the
            // old callback stops getting locations.
            stopLocationUpdates(context);
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.setLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Every enabled provider shares the one listener, with at least 60 s and 10 m between
            // updates, delivered on the main thread.
            for (String provider : lm.getProviders(true))
                lm.requestLocationUpdates(provider, 60000L, 10f, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.printStackTrace(e);
        }
    }

    public static void stopLocationUpdates(Context context) {
        // Does nothing when no updates run, so repeated calls are harmless.
        if (locationListener == null) return;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationListener);
        // Cleared so the next stop call is a no-op until updates start again.
        locationListener = null;
    }
}
