/*
 * Holds seven display strings for the purchase prompt and the purchase-or-ad choice. Each is
 * mapped from the camel-case JSON key of the same name, and any missing key leaves its field null.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Messages {

	@SerializedName("purchaseButton")
	@Expose
	public String purchaseButton;
	@SerializedName("purchaseText")
	@Expose
	public String purchaseText;
	@SerializedName("purchaseTitle")
	@Expose
	public String purchaseTitle;
	@SerializedName("purchaseOrAdButtonAd")
	@Expose
	public String purchaseOrAdButtonAd;
	@SerializedName("purchaseOrAdButtonPurchase")
	@Expose
	public String purchaseOrAdButtonPurchase;
	@SerializedName("purchaseOrAdText")
	@Expose
	public String purchaseOrAdText;
	@SerializedName("purchaseOrAdTitle")
	@Expose
	public String purchaseOrAdTitle;

}
