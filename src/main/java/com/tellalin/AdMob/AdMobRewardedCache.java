/*
 * Caches AdMob rewarded video ads by a resolved screen name, which is passed to loadAd as the ad
 * unit. cacheAd starts a load and attaches a RewardedVideoListener. When the ad loads, the
 * listener stores it in adsByScreen and reports the outcome to the shared cacheCallback at most
 * once per load, guarded by callbackFired. showAd and isAdAvailable read that map. currentConfig
 * locks the cache to the first AdConfig seen by showAd or cacheAd, and unequal configs are refused
 * until a close, timeout, load failure or unavailable result clears it.
 */
package com.tellalin.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdMobRewardedCache
{

	private static final String TAG = "com.tellalin.AdMob.c";
	private AdNetworkInfo adNetworkInfo;
	/**
	 * Entries are added only when a load succeeds, and removed when the ad closes or when showAd
	 * finds it missing or not loaded.
	 */
	private Map<String, RewardedVideoAd> adsByScreen = new HashMap<String, RewardedVideoAd> ();
	/**
	 * Holds the callback of the latest cacheAd call that issued a load; every listener reports to
	 * this field, not to the callback of its own call.
	 */
	private Callbacks.WithSuccessAndFailure<Double, String> cacheCallback;
	/**
	 * True once the current load's outcome has been reported or abandoned; cacheAd sets it false
	 * after issuing a load.
	 */
	private boolean callbackFired;
	private String testDeviceIds = "";
	private AdConfig currentConfig = null;

	AdMobRewardedCache (AdNetworkInfo adNetworkInfo, String testDeviceIds)
	{
		this.adNetworkInfo = adNetworkInfo;
		this.testDeviceIds = testDeviceIds;
	}

	private void notifyUnavailable (final Callbacks.WithOnlyFailure<String> callback)
	{
		currentConfig = null;
		callback.onFailure ("Ad Not Available !");
	}

	/**
	 * Parses the screens_mapping_data string from the network's custom data as JSON and takes the
	 * rewarded or non-rewarded video entry. It parses that entry again as JSON and trims its
	 * network_screen, so an AdMob_Rewarded_Video value of {"network_screen":" abc "} yields "abc".
	 * A missing key, a blank result or a parse error falls back to adConfig.screenName.
	 */
	private String resolveScreenName (AdConfig adConfig)
	{

		String screenName = "";

		if(adNetworkInfo.getCustomData ().containsKey ("screens_mapping_data"))
		{
			try
			{
				final JSONObject screenNamesJson = new JSONObject((String) adNetworkInfo.getCustomData().get("screens_mapping_data"));
				if (adConfig.isRewarded)
				{
					String videoScreenJson = screenNamesJson.optString("AdMob_Rewarded_Video");
					if (!TextUtils.isEmpty(videoScreenJson)) {
						screenName = new JSONObject(videoScreenJson).optString("network_screen", "").trim();
					}
				}
				else
				{
					String videoScreenJson = screenNamesJson.optString("AdMob_Non_Rewarded_Video");
					if (!TextUtils.isEmpty(videoScreenJson)) {
						screenName = new JSONObject(videoScreenJson).optString("network_screen", "").trim();
					}
				}
			} catch (Exception e)
			{
				Logger.printStackTrace (TAG + " Invalid Mapping Json", e);
			}
		}

		return screenName.length () == 0 ? adConfig.screenName : screenName;
	}

	public void onTimeout()
	{
		// Marking the callback as fired makes a late load result silent, though
		// onRewardedVideoAdLoaded still stores the ad for later showAd calls.
		callbackFired = true;
		currentConfig = null;
		Logger.e (TAG + " Time Out In Fetching Ad");
	}

	/**
	 * Shows the loaded ad for the resolved screen; only failures go through the callback, while
	 * the display itself is reported by the listener's onRewardedVideoAdOpened.
	 */
	public void showAd (AdConfig adConfig, final Callbacks.WithOnlyFailure<String> callback)
	{
		Logger.d (TAG + " show Video ad called !");
		String screenName = "";

		try
		{
			screenName = resolveScreenName (adConfig);

			if(TextUtils.isEmpty (screenName))
			{
				adsByScreen.remove (screenName);
				notifyUnavailable (callback);
				return;
			}

			// A mismatched config is refused without clearing the lock, so the pending request for
			// currentConfig stays intact.
			if (currentConfig != null && !adConfig.equals (currentConfig))
			{
				callback.onFailure ("Fetch Ad Failed. Wrong AdConfig.");
				return;
			}

			if (currentConfig == null)
			{
				currentConfig = adConfig.clone ();
			}

			RewardedVideoAd iRewardedVideoAd = adsByScreen.get (screenName);
			if (iRewardedVideoAd != null && iRewardedVideoAd.isLoaded ())
			{
				iRewardedVideoAd.show ();
			} else
			{
				Logger.d (TAG + " No Ad is currently available !");
				adsByScreen.remove (screenName);
				notifyUnavailable (callback);
			}
		} catch (Throwable ex)
		{

			adsByScreen.remove (screenName);
			notifyUnavailable (callback);
		}

	}

	public void cacheAd (final AdConfig adConfig, final Callbacks.WithSuccessAndFailure<Double, String> callback, Context context)
	{

		Logger.d (TAG + " cache Ad called !");

		final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener (adConfig);
		String screenName;

		try
		{
			screenName = resolveScreenName (adConfig);

			if (TextUtils.isEmpty (screenName))
			{
				callback.onFailure ("Ad Caching Failed");
				return;
			}

			if (currentConfig != null && !adConfig.equals (currentConfig))
			{
				callback.onFailure ("Fetch Ad Failed. Wrong AdConfig.");
				return;
			}

			if (currentConfig == null)
			{
				currentConfig = adConfig.clone ();
			}

			RewardedVideoAd iRewardedVideoAd;

			iRewardedVideoAd = adsByScreen.get (resolveScreenName (adConfig));

			// An already loaded ad counts as cached and is reported at once with no new request;
			// an entry that is not loaded falls through to a fresh load.
			if (iRewardedVideoAd != null)
			{
				if (!iRewardedVideoAd.isLoaded ())
				{
				} else
				{
					callback.onSuccess (0.0);
					return;
				}
			}

			cacheCallback = callback;
			iRewardedVideoAd = MobileAds.getRewardedVideoAdInstance (context);

			rewardedVideoListener.setKey (screenName);
			rewardedVideoListener.setAd (iRewardedVideoAd);

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder ();

			AdRequest adRequest;

			// testDeviceIds is comma separated and each piece is added as is, so "a,b" registers
			// two devices and surrounding spaces are kept.
			if (testDeviceIds != null && testDeviceIds.length () > 0)
			{
				for (String deviceId : Arrays.asList (testDeviceIds.split (",")))
				{
					Logger.d (TAG + " Test Device Id for AdMob: " + deviceId);
					adRequestBuilder.addTestDevice (deviceId);
				}
				// npa=1 asks AdMob for non-personalized ads when consent is GDPR restricted; the
				// else branch builds the request the same way, only without test devices.
				if (TellalinAds.getDataAccessConsent ().isGDPRRestricted ())
				{
					Bundle extras = new Bundle ();
					extras.putString ("npa", "1");
					adRequestBuilder.addNetworkExtrasBundle (AdMobAdapter.class, extras);
				}
				adRequest = adRequestBuilder.build ();
			} else
			{
				if (TellalinAds.getDataAccessConsent ().isGDPRRestricted ())
				{
					Bundle extras = new Bundle ();
					extras.putString ("npa", "1");
					adRequestBuilder.addNetworkExtrasBundle (AdMobAdapter.class, extras);
				}
				adRequest = adRequestBuilder.build ();
			}

			iRewardedVideoAd.loadAd (screenName, adRequest);

			callbackFired = false;

			iRewardedVideoAd.setRewardedVideoAdListener (rewardedVideoListener);
		} catch (Throwable e)
		{
			currentConfig = null;
			callbackFired = true;
			Logger.printStackTrace (TAG + " Cache Ad Failed", e);
			callback.onFailure ("Ad Caching Failed");
		}
	}

	/**
	 * Returns true only when the map holds a loaded ad for the resolved screen. The config
	 * mismatch is checked only for a non-empty screen name, and any exception yields false. Unlike
	 * showAd and cacheAd, it never sets currentConfig.
	 */
	public boolean isAdAvailable (AdConfig adConfig)
	{
		boolean isAdAvailable = false;

		try
		{
			if (!TextUtils.isEmpty (resolveScreenName (adConfig)))
			{
				if (currentConfig != null && !adConfig.equals (currentConfig))
				{
					Logger.d (TAG + " Fetch Ad Failed. Wrong AdConfig.");
					return isAdAvailable;
				}
			}

			RewardedVideoAd iRewardedVideoAd = adsByScreen.get (resolveScreenName (adConfig));
			if (iRewardedVideoAd != null && iRewardedVideoAd.isLoaded ())
			{
				Logger.d (TAG + " ad is available and ready !!");
				isAdAvailable = true;
			}

			return isAdAvailable;
		} catch (Throwable e)
		{
			Logger.printStackTrace (TAG + " Failed to find availability", e);
		}

		return isAdAvailable;
	}

	/**
	 * Created per cacheAd call; carries that call's config, ad instance and map key, but reads and
	 * clears the outer class's shared state.
	 */
	private class RewardedVideoListener implements RewardedVideoAdListener
	{

		private final AdConfig adConfig;
		private RewardedVideoAd rewardedVideoAd = null;
		private String adKey = "";

		RewardedVideoListener (AdConfig adConfig)
		{
			this.adConfig = adConfig;
		}

		void setAd (RewardedVideoAd iRewardedVideoAd)
		{
			this.rewardedVideoAd = iRewardedVideoAd;
		}

		void setKey (String key)
		{
			this.adKey = key;
		}

		@Override
		public void onRewardedVideoAdLoaded ()
		{
			Logger.d (TAG + " onAdLoadSucceeded !");
			// Stored before the callbackFired check, so an ad arriving after a timeout is still
			// showable.
			adsByScreen.put (adKey, rewardedVideoAd);

			if (!callbackFired)
			{
				callbackFired = true;
				cacheCallback.onSuccess (0.0);
			}
		}

		@Override
		public void onRewardedVideoAdOpened ()
		{
			Logger.d (TAG + " onAdOpened !");

			AdManager.getInstance ().getDelegateHelper ().notifyAdDisplayed (adConfig, adNetworkInfo);
		}

		@Override
		public void onRewardedVideoCompleted ()
		{
		}

		@Override
		public void onRewardedVideoStarted ()
		{
		}

		@Override
		public void onRewardedVideoAdClosed ()
		{
			Logger.d (TAG + " onAdClosed !");
			// Closing ends the ad's life in the cache: the entry goes, the config lock is released
			// and any pending report is suppressed.
			adsByScreen.remove (adKey);
			currentConfig = null;
			callbackFired = true;
			AdManager.getInstance ().adClosed (adConfig, adNetworkInfo);
		}

		@Override
		public void onRewarded (RewardItem rewardItem)
		{
			if (adConfig.isRewarded)
			{
				AdManager.getInstance ().getDelegateHelper ().adRewarded(adConfig, rewardItem.getAmount (),
					adNetworkInfo);
			}
		}

		@Override
		public void onRewardedVideoAdLeftApplication ()
		{
		}

		@Override
		public void onRewardedVideoAdFailedToLoad (int i)
		{
			// Reports only the first outcome of a load, with the error code appended; for example,
			// code 3 gives "Ad Load Failed ! 3".
			if (!callbackFired)
			{
				currentConfig = null;
				callbackFired = true;
				cacheCallback.onFailure ("Ad Load Failed ! " + i);
			}
		}

	}

}
