/*
 * Root of the app configuration that Gson fills from JSON. Each top-level key maps to one
 * feature's settings: sign-in, analytics, ads, promotion, push, leaderboards, purchases,
 * offerwalls and further modules. Fields typed as lists start empty, so they are not null when
 * their key is absent. Single-object fields stay null when their key is absent. The last several
 * fields take their types from module packages outside this one.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.modules.firebase.fpm.FPMModel;
import in.co.cc.nsdk.modules.firebase.referral.ReferralModel;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateData;
import in.co.cc.nsdk.modules.house_ads.HouseAdsData;
import in.co.cc.nsdk.modules.rateus.RateUsData;
import in.co.cc.nsdk.modules.spot_check.SpotCheckData;
import in.co.cc.nsdk.subscription.Subscription;

import java.util.ArrayList;
import java.util.List;

public class SDKAppConfig
{

	@SerializedName("o_auth")
	@Expose
	public OAuth oAuth;
	/**
	 * Each list field starts as an empty ArrayList, so an absent key leaves it empty instead of
	 * null.
	 */
	@SerializedName("analytics")
	@Expose
	public List<Analytic> analytics = new ArrayList<Analytic>();
	@SerializedName("exit_ads")
	@Expose
	public List<ExitAds> exit_ads = new ArrayList<ExitAds>();
	@SerializedName("house_ads")
	@Expose
	public HouseAdsData house_ads;
	/**
	 * ad holds the incentive list, the ad network entries with their priorities and keys.
	 */
	@SerializedName("ad")
	@Expose
	public Ad ad;
	@SerializedName("nordedex_rewards")
	@Expose
	public NordedexRewards nordedexRewards;
	@SerializedName("nordedex_shop")
	@Expose
	public NordedexShop nordedexShop;
	@SerializedName("nordedex_lottery")
	@Expose
	public NordedexLottery nordedexLottery;
	@SerializedName("crosspromotion")
	@Expose
	public List<CrossPromotion> crosspromotions = new ArrayList<CrossPromotion>();
	@SerializedName("packetzoom")
	@Expose
	public PacketZoom packetzoom;
	@SerializedName("push")
	@Expose
	public List<Push> push = new ArrayList<Push>();
	@SerializedName("leaderboard")
	@Expose
	public List<Leaderboard> leaderboard = new ArrayList<Leaderboard>();
	@SerializedName("achievement")
	@Expose
	public Achievement achievement;
	@SerializedName("in_app_purchase")
	@Expose
	public InAppPurchase inAppPurchase;
	@SerializedName("offerwall")
	@Expose
	public List<Offerwall> offerwalls = new ArrayList<Offerwall>();
	/**
	 * Declared as Object, so Gson's default handling turns the "game" value into maps, lists,
	 * strings, numbers or booleans with no fixed shape.
	 */
	@SerializedName("game")
	@Expose
	public Object game;

	@SerializedName("branch")
	@Expose
	public Branch branch;

	@SerializedName("rate_us")
	@Expose
	public RateUsData rate_us;

	/**
	 * TryNBuy, like the module types that follow, is filled the same way from its own key; each
	 * stays null when that key is absent.
	 */
	@SerializedName("try_n_buy")
	@Expose
	public TryNBuy tryNBuy;

	@SerializedName("subscription")
	@Expose
	public Subscription subscription;

	@SerializedName("firebase_referral")
	@Expose
	public ReferralModel referralModel;

	@SerializedName("spot_check")
	@Expose
	public SpotCheckData spot_check;

	@SerializedName("force_update")
	@Expose
	public ForceUpdateData force_update;

	@SerializedName("firebase_performance")
	@Expose
	public FPMModel fpm_model;

}
