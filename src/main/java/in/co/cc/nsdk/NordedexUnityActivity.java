/*
 * Game activity that forwards its lifecycle, result, back and permission callbacks to NAZARASDK.
 * On creation it registers itself as the SDK's activity, installs ExceptionHandler as the default
 * handler for uncaught exceptions and attempts an anonymous Firebase sign-in. It then starts
 * Crashlytics and an analytics session, and destruction stops that session and calls
 * NAZARASDK.onDestroy.
 */
package in.co.cc.nsdk;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.nordedex.admobnsdk.NzAdMobUnityActivity;

import in.co.cc.nsdk.fcm.inapp.InAppManager;
import in.co.cc.nsdk.fcm.payload.InAppPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.NLog;

import java.util.List;

public class NordedexUnityActivity extends NzAdMobUnityActivity {

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.i("NordedexUnityActivity onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        NAZARASDK.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        NAZARASDK.onBackPressed();
        super.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NAZARASDK.mActivity = this;
        // Every thread without its own handler now routes crashes through ExceptionHandler, which
        // keeps this activity so it can launch the report screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // A sign-in failure is printed and skipped, so Crashlytics and analytics still start.
        try {
            FirebaseManager.getInstance().fbAnonymousSignIn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NAZARASDK.Crashlytics.initCrashlytics(this);
        NAZARASDK.Analytics.startSession(this);

    }

    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy, and an exception from either call is printed and does not
        // stop destruction.
        try {
            NAZARASDK.Analytics.stopSession(this);
            NAZARASDK.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void onPause() {
        super.onPause();
        NAZARASDK.onPause(this);
    }

    /**
     * This method handles permission request result, once user dismiss the
     * dialog
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NLog.i("NordedexUnityActivity onRequestPermissionsResult requestCode " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NAZARASDK.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    protected void onResume() {
        // The SDK is told before super.onResume, whereas onPause informs it after super.onPause.
        NAZARASDK.onResume(this);
        super.onResume();
    }

    /** The first in-app message due at launch is shown over the game. */
    protected void onStart() {
        super.onStart();
        // The returned list is used without a null check. When it is empty nothing is shown;
        // otherwise only its first entry is.
        List<InAppPayload> inApps = InAppManager.getInstance().isOnLaunch(this);
        if (!inApps.isEmpty())
            InAppManager.getInstance().showDialog(this, inApps.get(0));
    }

    protected void onStop() {
        super.onStop();
    }
}
