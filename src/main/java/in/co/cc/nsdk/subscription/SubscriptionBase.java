/*
 * Manages a single in-app subscription through a billing helper. It sets the helper up, checks
 * with a server whether the user is already subscribed, and queries the store inventory. It can
 * also register a store purchase with the server, look up the SKU's price and launch the purchase
 * flow. Callers get the singleton with getInstance and call initGoogleSubscription before
 * subscribe or getSkuPrice. The activity, SKU id and key are static and shared by all calls.
 * dispose nulls the helper, and the query and purchase methods then do nothing until a new helper
 * is built.
 */
package in.co.cc.nsdk.subscription;

import android.app.Activity;
import android.provider.Settings;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.subscription.util.IabHelper;
import in.co.cc.nsdk.subscription.util.IabResult;
import in.co.cc.nsdk.subscription.util.Inventory;
import in.co.cc.nsdk.subscription.util.Purchase;
import in.co.cc.nsdk.subscription.util.SkuDetails;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;

public class SubscriptionBase {

	/**
	 * Replaced by the key passed to initGoogleSubscription; getIabHelper builds its helper from
	 * whatever value this holds at that moment.
	 */
	private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Null until initGoogleSubscription or getIabHelper creates it, and reset to null by dispose;
	 * getSkuDetailsList and subscribeWithExtras silently do nothing while it is null.
	 */
	private IabHelper iabHelper;
	private static SubscriptionBase sInstance;
	/**
	 * Set only when the singleton is first created, so activities passed to later getInstance
	 * calls are ignored.
	 */
	static Activity mContext;
	/**
	 * initGoogleSubscription overwrites this, and subscribe, getSkuPrice and setup all use only
	 * this one SKU.
	 */
	public static String SUBSCRIPTION_ID = "demo_infinite_weekly";
	/**
	 * Keeps the last price seen; if a query returns no details, getSkuPrice reports the previous
	 * value, or the empty string the first time.
	 */
	private String price = "";

	/**
	 * these are request code for startActivityForResult
	 */

	public static final int REQUEST_CODE_DEVICE_ID = 5485;
	public static final int REQUEST_CODE_EMAIL_ID = 3444;

	public interface IABPriceListener {
		public void onResponse(String price);
	}

	public interface SubscriptionFinishedListener {
		public void onSuccess(Purchase purchase);
	}

	public interface SubscriptionInventoryListener {
		public void onQueryInventoryFinished(
				ArrayList<SkuDetails> skuDetailsList,
				ArrayList<Purchase> purchaseList);
	}

	/**
	 * Synchronized so two threads cannot both create the instance; the context argument only
	 * matters on the first call.
	 */
	public static synchronized SubscriptionBase getInstance(Activity context) {
		if (sInstance == null) {
			mContext = context;
			sInstance = new SubscriptionBase(mContext);
		}
		return sInstance;
	}

	private SubscriptionBase(Activity context) {
		mContext = context;
	}

	/**
	 * Lazily builds a helper with the current key but does not start its setup, unlike
	 * initGoogleSubscription.
	 */
	public IabHelper getIabHelper() {
		if (iabHelper == null) {
			iabHelper = new IabHelper(mContext, base64EncodedPublicKey);
		}
		return iabHelper;
	}

	static String TAG = "SubscriptionBase";

	public void initGoogleSubscription(String SubscriptionID, String publickey,
			boolean enableDebugLogging,
			final InitSubscriptionObserver observer) {

		// Any null argument, or no activity yet, makes this a silent no-op: no helper is built and
		// the observer is never called.
		if (SubscriptionID == null || publickey == null || mContext == null) {
			return;
		}

		SUBSCRIPTION_ID = SubscriptionID;
		base64EncodedPublicKey = publickey;

		// The new helper replaces any earlier one without disposing it.
		iabHelper = new IabHelper(mContext, base64EncodedPublicKey);

		iabHelper.enableDebugLogging(enableDebugLogging, "SUBSCRIPTION_BILLING");

		setup(observer);
	}

	private void setup(final InitSubscriptionObserver observer) {
		if (iabHelper == null) {
			return;
		}
		// Setup is asynchronous, so the observer is notified later from these callbacks, not
		// before initGoogleSubscription returns.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isFailure()) {
					NLog.e(TAG + " :: Setting up In-app Billing ::  SUCCESS");
					final ArrayList<String> skuRequestList = new ArrayList<String>();
					skuRequestList.add(SUBSCRIPTION_ID);
					NAZARASDK.GoogleSubscription.init(mContext,
							new CheckSubscriptionCallback() {
								@Override
								public void onResponse(String response,
										final PurchaseData data) {
									// A null response or data drops the result, so the observer
									// gets neither callback.
									if (response == null || data == null) {
										return;
									}
									try {
										// Responses are matched case-insensitively against three
										// fixed strings; any other text leaves the observer
										// uncalled.
										if (response.equalsIgnoreCase("Success")) {
											observer.onSuccess();
										} else if (response
												.equalsIgnoreCase("Subscription not Found")) {
											NLog.e(TAG
													+ " :: ..........User still not subscribed.....");
											// Only when the server reports no subscription is the
											// store inventory checked, to find a purchase the
											// server does not know about yet.
											getSkuDetailsList(
													skuRequestList,
													new SubscriptionInventoryListener() {
														public void onQueryInventoryFinished(
																ArrayList<SkuDetails> skuDetailsList,
																ArrayList<Purchase> purchaseList) {
															for (int i = 0; i < skuDetailsList
																	.size(); i++) {
																NLog.e(TAG
																		+ " :: onQueryInventoryFinished :: SkuDetails :: "
																		+ skuDetailsList
																				.get(i)
																				.toString());
															}
															// A purchase found in the store but not on the
															// server gets the server's user email attached
															// before it is registered.
															if (purchaseList
																	.size() > 0) {
																if (data != null) {
																	String emailID = data.userEmail;

																	purchaseList
																			.get(0)
																			.setmEmailId(
																					emailID);
																	NLog.e(TAG
																			+ " :: onQueryInventoryFinished: purchaseList.size() :: "
																			+ purchaseList
																					.size()
																			+ "  &&  Email id:: "
																			+ emailID);
																	// addSubscriptionDetails registers element 0,
																	// the purchase of this SKU, once.
																	addSubscriptionDetails(
																			observer,
																			purchaseList);
																}
															} else {
																// No server record and no store purchase means the
																// user has never subscribed, which is reported as
																// failure.
																observer.onFailure();
																NLog.e(TAG
																		+ " :: onQueryInventoryFinished: ******** NO Purchases available :: FIRST TIME subscription **********");
															}
														}
													});
										} else if (response
												.equalsIgnoreCase("Failure")) {
											observer.onFailure();
										}
									} catch (Error e) {
										// Errors as well as exceptions thrown inside this
										// callback, including from the observer, are only printed
										// and do not propagate into the billing callback.
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} else {
					NLog.e(TAG + " :: Problem setting up In-app Billing: "
							+ result);
					// Failed setup disposes the helper, so later subscribe or price calls do
					// nothing until initGoogleSubscription runs again.
					dispose();
					observer.onFailure();
				}
			}
		});
	}

	/**
	 * Expects a non-empty list; the only caller checks its size first.
	 */
	final void addSubscriptionDetails(
			final InitSubscriptionObserver observer,
			ArrayList<Purchase> purchaseList) {
		Purchase ourPurchase = purchaseList.get(0);
		new AddUserDetailsSubscription(
				mContext,
				ourPurchase,
				new AddUserDetailsSubscription.UserDetailsSubscriptionCallback() {

					@Override
					public void onResponse(String response) {
						// A duplicate means the server already holds the record, so it also counts
						// as success; any other response is failure.
						if (response.equalsIgnoreCase("Added Successfully!")) {
							NLog.e(TAG
									+ " :: ..........Subscription details added.....");
							observer.onSuccess();
						} else if (response
								.equalsIgnoreCase("Duplicate Subscription")) {
							NLog.e(TAG
									+ " :: ..........Duplicate subscription details added..... ");
							observer.onSuccess();
						} else {
							NLog.e(TAG
									+ " :: ..........Error in adding subscription details.....");
							observer.onFailure();
						}
					}
				});

	}

	final void getSkuDetailsList(
			final ArrayList<String> skuRequestList,
			final SubscriptionInventoryListener subscriptionInventoryListener) {

		if (iabHelper != null) {
			try {

				// Also fetches SKU details (the true flag), and passes the requested SKUs as
				// subscription SKUs with no extra item SKUs.
				iabHelper.queryInventoryAsync(true, null, skuRequestList,
						new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(
									IabResult result, Inventory inventory) {
								// On failure the helper is disposed and the listener is never
								// called, so setup's observer or getSkuPrice's listener gets no
								// response.
								if (result.isFailure()) {
									NLog.d(TAG
											+ " :: Problem querying inventory: "
											+ result);
									dispose();
									return;
								}

								SkuDetails skuDetails = null;

								String skuId = null;
								ArrayList<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
								ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();

								// Each requested SKU adds at most one purchase and one details
								// entry, and only when the returned SKU matches the request. For
								// example, a request for one SKU that has details but no purchase
								// yields one details entry and an empty purchase list.
								for (int i = 0; i < skuRequestList.size(); i++) {
									skuId = skuRequestList.get(i);
									skuDetails = inventory.getSkuDetails(skuId);
									if (inventory.hasPurchase(skuId)) {
										Purchase purc = inventory
												.getPurchase(skuId);
										NLog.w(TAG + " :: OrderId: "
												+ purc.getOrderId());
										if (purc.getSku().equalsIgnoreCase(
												skuId)) {
											purchaseList.add(purc);
										}

									} else {
										NLog.e(TAG
												+ " ::  ############ No subscriptions available #############");
									}

									if (skuDetails != null
											&& skuDetails.getSku().equals(
													skuId)) {
										skuDetailsList.add(skuDetails);
										skuDetails.getPrice();
									}
								}

								if (subscriptionInventoryListener != null) {
									subscriptionInventoryListener
											.onQueryInventoryFinished(
													skuDetailsList,
													purchaseList);
								}
							}
						});
			} catch (IabHelper.IabAsyncInProgressException e) {
				// Thrown while another async helper operation is running; the query is then
				// skipped and the listener never called.
				NLog.e(TAG + " :: EXCEPTION:" + e.getMessage());
			}
		}
	}

	public void getSkuPrice(final IABPriceListener listener) {
		ArrayList<String> skuRequestList = new ArrayList<String>();
		skuRequestList.add(SUBSCRIPTION_ID);
		getSkuDetailsList(skuRequestList,
				new SubscriptionInventoryListener() {
					public void onQueryInventoryFinished(
							ArrayList<SkuDetails> skuDetailsList,
							ArrayList<Purchase> purchaseList) {
						// With several details the last price wins; with the one SKU requested
						// here there is at most one.
						for (int i = 0; i < skuDetailsList.size(); i++) {
							NLog.e(TAG
									+ " :: @@@@@@@@@@@ onQueryInventoryFinished :: SkuDetails :: Price :: "
									+ skuDetailsList.get(i).getPrice());
							price = skuDetailsList.get(i).getPrice();
						}
						listener.onResponse(price);
					}
				});
	}

	public void subscribe(SubscriptionFinishedListener listener) {
		// Uses the shared SKU with empty extra data.
		subscribeWithExtras(SUBSCRIPTION_ID, listener, "");
	}

	private void subscribeWithExtras(final String subscriptionType,
			final SubscriptionFinishedListener subscriptionFinishedListener,
			String extraData) {

		if (iabHelper != null) {
			try {
				// The result is delivered for the activity request made with
				// REQUEST_CODE_DEVICE_ID.
				iabHelper.launchSubscriptionPurchaseFlow(mContext,
						subscriptionType, REQUEST_CODE_DEVICE_ID,
						new IabHelper.OnIabPurchaseFinishedListener() {
							@Override
							public void onIabPurchaseFinished(
									IabResult result, Purchase info) {
								NLog.e(TAG
										+ " :: $$$$$$$$$$$$$ Entering onIabPurchaseFinished $$$$$$$$$$$$$$$");
								// Failed or cancelled purchases are only logged; the listener is
								// not told.
								if (result.isFailure()) {
									NLog.e(TAG + " :: Error purchasing: "
											+ result);
									NLog.e(TAG + " :: Error Message: "
											+ result.getMessage());
									NLog.e(TAG + " :: Error response: "
											+ result.getResponse());
									return;
								}

								NLog.e(TAG + " :: info.getSku(): "
										+ info.getSku()
										+ "  &&  subscriptionType: "
										+ subscriptionType);
								// The listener fires only when the returned purchase is for the
								// requested SKU.
								if (info.getSku().equals(subscriptionType)) {

									if (subscriptionFinishedListener != null) {
										subscriptionFinishedListener
												.onSuccess(info);
									}
									NLog.e(TAG
											+ " :: Thank you for upgrading to premium!");
								} else {
									NLog.e(TAG
											+ " :: ******* Sku's dont match ********");
								}

							}

						}, extraData);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
	}

	public void dispose() {

		// The field is nulled even when disposeWhenFinished throws, so the next
		// initGoogleSubscription or getIabHelper call builds a fresh helper.
		if (iabHelper != null) {
			try {
				iabHelper.disposeWhenFinished();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			iabHelper = null;
		}
	}

	/**
	 * Returns the platform's ANDROID_ID string, or the empty string if the lookup throws.
	 */
	public static String getDeviceId(Activity context) {
		try {

			return Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

}
