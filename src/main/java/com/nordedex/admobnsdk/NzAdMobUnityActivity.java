package com.nordedex.admobnsdk;

import com.unity3d.player.OverrideUnityActivity;

/**
 * The game activity of the AdMob layer: the Unity player activity with its lifecycle, results and
 * permission results forwarded to NSDKAdMob by OverrideUnityActivity.
 */
public class NzAdMobUnityActivity extends OverrideUnityActivity {
}
