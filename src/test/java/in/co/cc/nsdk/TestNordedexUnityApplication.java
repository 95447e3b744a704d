package in.co.cc.nsdk;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubserver.StubServer;

/**
 * The manifest's Application as Robolectric (the host) starts it for every test and for the start
 * runner: Robolectric picks this class by its name. Before the app's own onCreate it does what the
 * device and this machine provide: the stand-in servers run, the device has an ANDROID_ID and a
 * connected network, and the SDK's singletons of an earlier test's process are gone.
 */
public class TestNordedexUnityApplication extends NordedexUnityApplication {

    @Override
    public void onCreate() {
        try {
            // The servers start first, so requests the app makes during onCreate have something to
            // reach.
            StubServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Must come before super.onCreate, so the SDK starts with no old singletons, with a
        // network and with an ANDROID_ID.
        Host.device(this);
        super.onCreate();
    }
}
