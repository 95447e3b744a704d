/*
 * Unity player activity base that forwards Android lifecycle, result and permission callbacks to
 * the NSDKAdMob mediation layer. onCreate stores the activity in the static instance field. Every
 * forwarding call passes that field rather than this, so it depends on onCreate having run first,
 * and onDestroy clears it afterward. onBackPressed, onPause, onResume and onDestroy wrap their ad
 * calls in try/catch, so an exception there is printed. In onActivityResult,
 * onRequestPermissionsResult and onStop, an exception propagates.
 */
package com.unity3d.player;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.utils.NSDKUtils;

public abstract class OverrideUnityActivity extends UnityPlayerActivity {
	/**
	 * Most recently created activity, held statically. It is null before onCreate and after
	 * onDestroy.
	 */
	public static OverrideUnityActivity instance;

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		NSDKUtils.log("e","OverrideUnityActivity :: ---------------------- Entering onActivityResult() ------------------ ");
		// The ad layer sees the result before the Unity player does.
		NSDKAdMob.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try{
			NSDKAdMob.AdMobMediation.onBackPressed(instance);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		NSDKUtils.log("e","OverrideUnityActivity :: ---------------------- Entering onCreate() ------------------ ");


	}

	@Override
	protected void onDestroy() {
		try{
			NSDKAdMob.AdMobMediation.onDestroy(instance);
			// super.onDestroy follows the ad call inside the same try, so an exception from the ad
			// call skips it. instance is still cleared below.
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		instance = null;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			NSDKAdMob.AdMobMediation.onPause(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		NSDKUtils.log("e","OverrideUnityActivity :: ---------------------- Entering onRequestPermissionsResult() ------------------ ");
		NSDKUtils.log("v", "NordedexUnityActivity onRequestPermissionsResult requestCode "+requestCode);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Here the ad layer is notified after the superclass has handled the result, the reverse
		// of the order in onActivityResult.
		NSDKAdMob.onRequestPermissionsResult(requestCode, permissions, grantResults,instance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			NSDKAdMob.AdMobMediation.onResume(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This ad call has no try/catch, so an exception from it propagates out of onStop.
		NSDKAdMob.AdMobMediation.onStop(instance);
	}
	
	
}
