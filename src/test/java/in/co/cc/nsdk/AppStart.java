package in.co.cc.nsdk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start runner (not a test: `mvn test` skips it by name). Run it with
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric creates the manifest's Application (TestNordedexUnityApplication starts the stand-in
 * servers first); this then launches the launcher activity through create, start, resume, pause,
 * stop and destroy, runs the main looper until the app's background work settles, and prints the
 * app's logcat lines.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("---- application started ----");
        // Lines logged while the Application was created are buffered, so they are printed first.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(Host.format(item));
        }
        // Set after the dump, so from here on lines print as they happen and none is printed
        // twice.
        ShadowLog.stream = System.out;

        System.out.println("---- launcher activity: create, start, resume ----");
        ActivityController<Activity> activity = Host.launch();
        // Gives the background work started by the launch time to finish before the activity is
        // torn down.
        Host.settle(2000);

        System.out.println("---- launcher activity: pause, stop, destroy ----");
        activity.pause().stop().destroy();
        Host.settle(1000);
        System.out.println("---- app stopped ----");
    }
}
