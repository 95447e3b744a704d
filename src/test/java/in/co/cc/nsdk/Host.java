package in.co.cc.nsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStoreBillingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host in tests and in the start runner, doing what the system does: gives each test a
 * new process (TestNordedexUnityApplication calls device), launches the manifest's launcher
 * activity, starts the services the app asks for (and destroys them once they stop themselves),
 * and runs the main looper while the app's background work (Volley, AsyncTask) finishes.
 */
public final class Host {

    /** Singletons of the nsdk (most keep a context); they outlive the application of an earlier test. */
    private static final String[] SINGLETONS = {
            "in.co.cc.nsdk.NAZARASDK", "in.co.cc.nsdk.managers.SPManager", "in.co.cc.nsdk.managers.ApiManager",
            "in.co.cc.nsdk.managers.TokenManager", "in.co.cc.nsdk.managers.UserManager", "in.co.cc.nsdk.managers.AppManager",
            "in.co.cc.nsdk.managers.DeviceManager", "in.co.cc.nsdk.managers.SocialManager", "in.co.cc.nsdk.network.VolleyHelper",
            "in.co.cc.nsdk.sync.SyncTask", "in.co.cc.nsdk.db.MySQLiteHelper", "in.co.cc.nsdk.exitads.ExitAdsDFPManager",
            "in.co.cc.nsdk.subscription.CheckUserSubscription", "in.co.cc.nsdk.subscription.SubscriptionBase",
            "in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager", "in.co.cc.nsdk.modules.rateus.RateUsManager",
            "in.co.cc.nsdk.modules.spot_check.SpotCheckManager",
    };

    /** Classes whose static fields are all state of the process (none has a starting value). */
    private static final String[] PROCESS_STATE = {
            "in.co.cc.nsdk.managers.FirebaseManager", "in.co.cc.nsdk.modules.crosspromotion.CrossPromoManager",
            "com.treasuredata.android.TreasureData",
    };

    /** The app's running services, one instance a class, and the id of the last start each was handed. */
    private static final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * The id a service's stopSelf must match to end it. Counting starts at 1 for each class, and
     * the entry is dropped with the service, so a new instance counts from 1 again.
     */
    private static final Map<Class<? extends Service>, Integer> lastStartIds = new HashMap<>();

    /** The crash handler the launcher activity installed, put aside by launch. */
    public static Thread.UncaughtExceptionHandler appCrashHandler;

    static {
        // as on Android, URLConnection.getContent() is the response's stream whatever its content type
        // (the JVM's own handlers make an image an AWT image source); a factory is set once per JVM
        if (System.getProperties().putIfAbsent("host.contentHandlerFactory", "set") == null) {
            // The guard is a JVM-wide system property because setContentHandlerFactory throws an
            // Error if a factory is already set.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    // The content type is ignored. Every type yields the raw stream, and the
                    // caller closes it.
                    return connection.getInputStream();
                }
            });
        }
    }

    private Host() {
    }

    /**
     * What a new process on a device has: none of the SDK's singletons, an ANDROID_ID (Robolectric's
     * device has none), the app's install time and the normal permissions it asks for (granted at
     * install), a Play Store billing service that holds no purchase and, here, a network.
     */
    static void device(Application app) {
        // Only static fields typed as the class itself, the instance holders, are cleared. A
        // singleton's other statics keep their values.
        for (String name : SINGLETONS) {
            Class<?> c = load(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    ReflectionHelpers.setStaticField(c, f.getName(), null);
                }
            }
        }
        // Every non-final, non-synthetic static goes back to the default for its type: false, 0 or
        // null.
        for (String name : PROCESS_STATE) {
            Class<?> c = load(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
                    Object none = f.getType() == boolean.class ? (Object) false : f.getType().isPrimitive() ? (Object) 0 : null;
                    ReflectionHelpers.setStaticField(f, none);
                }
            }
        }
        // Drops any purchase an earlier test made before the service is bound again below.
        PlayStoreBillingService.reset();
        // Binding the store's billing action, limited to its package, now reaches this service
        // under the store's component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreBillingService.ACTION_BIND).setPackage(PlayStoreBillingService.PACKAGE),
                new ComponentName(PlayStoreBillingService.PACKAGE, "com.android.vending.billing.InAppBillingService"),
                new PlayStoreBillingService(app));
        // Controllers left from an earlier test belong to its application, so step must never
        // start commands on them.
        services.clear();
        lastStartIds.clear();
        appCrashHandler = null;
        // A fixed value, so every test's device has the same id.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Both times are set to now, as on a fresh install.
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        // One permission name per line. If the resource is missing from the test classpath, in is
        // null and the read throws.
        try (InputStream in = Host.class.getResourceAsStream("/normal-permissions.txt")) {
            List<String> normal = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
            for (String permission : info.requestedPermissions) {
                if (normal.contains(permission)) shadowOf(app).grantPermissions(permission);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Set last, after permissions, so the app's onCreate that follows sees a connected
        // network.
        online(app);
    }

    /**
     * A listed class that doesn't exist fails the run with an AssertionError; it is never skipped.
     */
    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the device's active network a connected Wi-Fi (Robolectric's default isn't connected). */
    public static void online() {
        online(RuntimeEnvironment.getApplication());
    }

    private static void online(Application app) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    /**
     * The MAIN/LAUNCHER activity of the manifest, created, started and resumed. The crash handler
     * it installs is put aside in appCrashHandler: it ends the process with System.exit, which here
     * would end the test JVM on any background thread's exception.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) load(launcher.getComponent().getClassName());
        // Saved before the activity runs, so it is put back even if create, start or resume
        // throws.
        Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
        try {
            return (ActivityController<Activity>) Robolectric.buildActivity(cls, launcher).create().start().resume();
        } finally {
            // Whatever default handler is in place after launch counts as the app's. If the
            // activity set none, this is the JVM's own.
            appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(jvm);
        }
    }

    /** The config the server would send after login, applied as NAZARASDK applies it. */
    public static void applyConfig(String json) {
        NAZARASDK.AppConfig.updateParams(json);
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
    }

    /**
     * Runs the looper, its clock moving on 50 ms a turn, and the started services until the
     * condition holds; fails after 20 s.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The 20 s is wall-clock time. Each turn sleeps at least 20 ms, so there are at most about
        // 1000 turns, moving the looper clock up to about 50 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step(Duration.ofMillis(50));
            // The condition is checked after the step, so even a condition that already holds
            // costs one step.
            if (condition.getAsBoolean())
                return;
            // The sleep gives background threads (Volley, AsyncTask) time to post their results
            // between turns.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the looper and the started services until no new log line has come for quietMs. */
    public static void settle(long quietMs) throws InterruptedException {
        // Returns without failing after 30 s, even if logging never goes quiet. Unlike await, it
        // doesn't fail.
        long end = System.currentTimeMillis() + 30000;
        // Starts at -1 so the first count always counts as a change, and the quiet period starts
        // from there.
        int lines = -1;
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // Runs only what is due now. The looper clock doesn't move, so delayed tasks stay
            // queued.
            step(Duration.ZERO);
            int now = ShadowLog.getLogs().size();
            if (now != lines) {
                lines = now;
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange >= quietMs) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static void step(Duration clock) {
        // The clock moves first, so tasks that come due post their service starts before the
        // starts are handled.
        shadowOf(Looper.getMainLooper()).idleFor(clock);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService takes the intent off the list, so each start is handled once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // services of other apps (the Play Store's billing, bound by the app) are not the app's to run
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName()))
                continue;
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) load(intent.getComponent().getClassName());
            // a service that stopped itself has ended and the start creates a new one; a running
            // service gets the new start in onStartCommand
            ServiceController<? extends Service> running = endIfStopped(cls) ? null : services.get(cls);
            if (running == null) services.put(cls, running = Robolectric.buildService(cls, intent).create());
            // The start ids per class run 1, 2, 3 and so on. The 0 is the flags argument.
            running.withIntent(intent).startCommand(0, lastStartIds.merge(cls, 1, Integer::sum));
        }
        // Drains what onStartCommand posted, so a stopSelf called from there is seen by the check
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // Iterates over a copy because endIfStopped removes entries from services.
        for (Class<? extends Service> cls : new ArrayList<>(services.keySet())) {
            endIfStopped(cls);
        }
    }

    /**
     * As Android does, destroys the service if stopSelf ended it: without an id or with its last
     * start's; a stopSelf with an earlier start's id is spent.
     */
    private static boolean endIfStopped(Class<? extends Service> cls) {
        ServiceController<? extends Service> running = services.get(cls);
        if (running == null) return false;
        ShadowService shadow = shadowOf(running.get());
        if (!shadow.isStoppedBySelf()) return false;
        // A bare stopSelf() leaves both ids at 0. The larger value picks whichever of stopSelf(id)
        // or stopSelfResult(id) was called.
        int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
        // Example: after starts 1 and 2, stopSelf(1) is spent. The flag is reset and the service
        // keeps running.
        if (id != 0 && id != lastStartIds.get(cls)) {
            unstop(shadow);
            return false;
        }
        services.remove(cls);
        lastStartIds.remove(cls);
        // Removed from both maps before destroy, so nothing onDestroy starts finds the old
        // controller.
        running.destroy();
        return true;
    }

    private static void unstop(ShadowService shadow) {
        // These are ShadowService's private field names; if Robolectric renames them, this fails
        // at run time.
        ReflectionHelpers.setField(shadow, "selfStopped", false);
        ReflectionHelpers.setField(shadow, "stopSelfId", 0);
        ReflectionHelpers.setField(shadow, "stopSelfResultId", 0);
    }

    /** What an observer was told: the success flag and the server's answer. */
    public static final class Reply {
        /**
         * Boxed so that null means no answer has come yet.
         */
        public volatile Boolean ok;
        public volatile String body;

        /**
         * body is written before ok. Both are volatile, so a reader that sees ok set also sees
         * body.
         */
        public void set(boolean ok, String body) {
            this.body = body;
            this.ok = ok;
        }

        public Reply await(String what) throws InterruptedException {
            Host.await(what, () -> ok != null);
            return this;
        }
    }

    /** Sends a request to a stand-in server the way a test or an admin would (not the app). */
    public static String http(String method, String url, String body, String... headers) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod(method);
        // Headers come as name and value pairs. An odd trailing name is ignored.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            c.setDoOutput(true);
            // Set after the caller's headers, so it replaces any Content-Type passed in.
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // Responses of 400 and above are read from the error stream, which can be null; then the
        // text is empty.
        java.io.InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        if (code >= 400)
            throw new java.io.IOException(code + " " + text);
        return text;
    }

    /** A logcat line as "I/TAG: message". */
    static String format(ShadowLog.LogItem item) {
        // Worked example: Log.INFO is 4, giving "I". Types 0 and 1 print "?", and any type above 7
        // prints "A".
        String level = "??VDIWEA".substring(Math.min(item.type, 7), Math.min(item.type, 7) + 1);
        return level + "/" + item.tag + ": " + item.msg + (item.throwable != null ? "\n" + Log.getStackTraceString(item.throwable) : "");
    }
}
