/*
 * Static Android helpers with no shared state: query-string parsing, frequency key building, CPU
 * ABI reporting, service and permission checks, and broadcast sending. Both broadcast methods
 * resolve receivers through PackageManager on Android O and later and send explicit intents. On
 * older versions they send one implicit broadcast. Several helpers report failures through
 * ZaprLogger, whose current level decides whether anything prints.
 */
package sdk.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import app.inappbrowser.ZaprLogger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDataSDKUtility {

    /**
     * Splits on & and then =, and URL-decodes both sides as UTF-8. Example: "a=1&b&c=x%20y" gives
     * a=1, b="" and c="x y". A value containing a raw = keeps only its first part, so "k=x=y"
     * gives k=x. A repeated key keeps the last value, and a null string throws.
     */
    public static Map<String, String> parseQuery(String originalString) {
        Map<String, String> map = new HashMap<>();
        for (String param : originalString.split("&")) {
            String pairs[] = param.split("=");
            try {
                map.put(URLDecoder.decode(pairs[0], "UTF-8"), pairs.length > 1 ? URLDecoder.decode(pairs[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }

        return map;
    }

    /**
     * Example: 30 gives "dynamic_freq_30".
     */
    public static String getDynamicFreqKey(int freq) {
        return "dynamic_freq_" + Integer.toString(freq);
    }

    /**
     * Uses the full ABI list on Lollipop and later and the single CPU_ABI before that. Returns
     * null when neither yields a value or reading fails.
     */
    private static List<String> getSupportedAbis() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] abis = Build.SUPPORTED_ABIS;
                return (abis != null && abis.length > 0) ? Arrays.asList(abis) : null;
            } else {
                String abi = Build.CPU_ABI;
                if (!TextUtils.isEmpty(abi)) {
                    List<String> abis = new ArrayList<>();
                    abis.add(abi);
                    return abis;
                }
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }

        return null;
    }

    public static String getAbiList() {
        try {
            List<String> abis = getSupportedAbis();
            if (abis != null && abis.size() > 0) {
                // List.toString gives "[arm64-v8a, armeabi-v7a]"; stripping the brackets leaves
                // "arm64-v8a, armeabi-v7a".
                String abiList = abis.toString();
                if (!TextUtils.isEmpty(abiList)) {
                    abiList = abiList.replace("[", "");
                    abiList = abiList.replace("]", "");
                }

                return abiList;
            } else {
                return null;
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }

        return null;
    }

    /**
     * Looks at no more than 50 running services and returns true only for a class-name match that
     * is also in the foreground. Unlike isServiceRunning it catches nothing, so a null context or
     * manager throws.
     */
    public static boolean isServiceForeground(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(50)) {
            if (service.service.getClassName().equals(serviceName)) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares each returned running service with the class's fully qualified name. Any failure,
     * including a null context, prints a stack trace and returns false.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the permission is currently granted to this app's context.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * False for a null reference or one whose referent has been cleared.
     */
    public static boolean isReferenceAlive(WeakReference weakReference) {
        return weakReference != null && weakReference.get() != null;
    }

    /**
     * Adds this app's package name under package_name, changing the caller's intent. On O and
     * later it delivers only to the first resolved receiver in this package and then stops. If no
     * resolved receiver belongs to this package, nothing is sent.
     */
    public static void sendPackageBroadcast(Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        try {
            if (intent != null) {
                intent.putExtra("package_name", context.getPackageName());
            }
            // Explicit broadcast to this package's receiver on Oreo and above, implicit broadcast otherwise
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    // Copied so that setting a component never alters the caller's intent.
                    Intent explicitIntent = new Intent(intent);
                    if (resolveInfo.activityInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                        ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                        explicitIntent.setComponent(cn);
                        ZaprLogger.info("BaseDataSDKUtility", "Sending broadcast for component: " + cn.flattenToShortString());
                        context.sendBroadcast(explicitIntent);
                        return;
                    }
                }
            } else {
                ZaprLogger.info("BaseDataSDKUtility", "Sending implicit broadcast. " + intent.getAction());
                context.sendBroadcast(intent);
            }
        } catch (Exception | Error e) {
            ZaprLogger.error("BaseDataSDKUtility", "Error while sending implicit broadcast");
            ZaprLogger.printException(e);
        }
    }

    /**
     * Unlike sendPackageBroadcast, this adds no extra. On O and later it sends a separate explicit
     * copy to every receiver resolved for the intent, in any package. With no resolved receivers
     * nothing is sent.
     */
    public static void sendBroadcast(Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        try {
            // Explicit broadcast to every receiver on Oreo and above, implicit broadcast otherwise
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    Intent explicitIntent = new Intent(intent);
                    ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                    explicitIntent.setComponent(cn);
                    ZaprLogger.info("BaseDataSDKUtility", "Sending broadcast for component: " + cn.flattenToShortString());
                    context.sendBroadcast(explicitIntent);
                }
            } else {
                // Before O, one implicit broadcast reaches matching receivers without a
                // PackageManager query.
                ZaprLogger.info("BaseDataSDKUtility", "Sending implicit broadcast. " + intent.getAction());
                context.sendBroadcast(intent);
            }
        } catch (Exception | Error e) {
            // Exception and Error are both caught, so a failure while resolving or sending ends
            // the loop early and is only logged.
            ZaprLogger.error("BaseDataSDKUtility", "Error while sending implicit broadcast");
            ZaprLogger.printException(e);
        }
    }
}
