/*
 * Extends the Unity override activity and, once the base onCreate has run, only writes one
 * error-level log line.
 */
package com.nordedex.cbjr2;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.OverrideUnityActivity;

public class NativeLauncherActivity extends OverrideUnityActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("NativeLauncherActivity", "+++++++++++ Inside onCreate....");
    }
}
