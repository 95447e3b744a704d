/*
 * Builds a black, full-size layout for an ad campaign. A web view configured with the campaign
 * fills the layout, an indeterminate spinner sits in the centre, a 30dp close image sits at top
 * right, and a hidden info image and hidden info popup lie over the bottom. The constructor adds
 * the children in a fixed order, so each later child draws above the earlier ones and the web view
 * stays at the back. Getters expose each widget so callers can wire clicks and visibility.
 * subViews collects the widgets drawn over the web view, but not the web view itself, for callers
 * that handle them as a group.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tellalin.sdk.graphics.EmbeddedBitmaps;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebView;
import com.tellalin.sdk.userinterface.view.layout.feedback.InfoPopupView;
import com.tellalin.sdk.utils.AccessibilityLabels;
import com.tellalin.sdk.utils.DisplayUtils;

import java.util.ArrayList;

public class AdCampaignLayout extends RelativeLayout {
	private final Context context;
	private ProgressBar progressBar;
	private ImageView skipButton;

	private AdWebView webViewVPAID;
	private ImageView triggerInfoButton;
	private InfoPopupView infoPopupView;
	/**
	 * Filled in constructor order: spinner, close image, info image, the popup's own sub-views,
	 * then the popup's wrapper layer.
	 */
	private ArrayList<View> subViews = new ArrayList<View>();

	public AdCampaignLayout(Context context, AdCampaign adCampaign) {
		super(context);
		this.context = context;

		setBackgroundColor(getResources().getColor(android.R.color.black));
		// Added first so it is the bottom-most child; everything added after it draws on top.
		addWebViewVPAID(adCampaign);
		addProgressBar();
		addSkipButton();
		// This layout is passed as the root, and addInfoPopup casts it to ViewGroup, so the root
		// must be one.
		addInfoPopup(this);
	}

	private void addSkipButton() {
		skipButton = new ImageView(context);
		skipButton.setTag("tellalin_tag_skip_button");
		skipButton.setId(1008);
		skipButton.setContentDescription(AccessibilityLabels.CLOSE);
		skipButton.setImageBitmap(EmbeddedBitmaps
				.getCloseIcon());
		
		// 30dp square converted to pixels for the device density and pinned to the top-right
		// corner.
		LayoutParams relativeParams = new LayoutParams(
				DisplayUtils.dpToPx(context, 30),
				DisplayUtils.dpToPx(context, 30));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		skipButton.setLayoutParams(relativeParams);
		addView(skipButton);
		subViews.add(skipButton);
	}

	/**
	 * Adds the info image at rootLayout's bottom-left and a full-size layer holding the popup
	 * aligned to its bottom. Both start GONE, so nothing shows until a caller makes them visible.
	 */
	private void addInfoPopup(View rootLayout) {

		triggerInfoButton = new ImageView(context);
		triggerInfoButton.setId(1006);
		triggerInfoButton.setTag("tellalin_tag_trigger_info_button");
		triggerInfoButton.setContentDescription(AccessibilityLabels.INFO);
		triggerInfoButton.setImageBitmap(EmbeddedBitmaps
				.getInfoBitmap());
		triggerInfoButton.setVisibility(View.GONE);
		
		LayoutParams relativeParams = new LayoutParams(
				DisplayUtils.dpToPx(context, 30),
				DisplayUtils.dpToPx(context, 30));
		relativeParams
				.setMargins(DisplayUtils.dpToPx(context, 5), 0, 0,
						DisplayUtils.dpToPx(context, 5));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		triggerInfoButton.setLayoutParams(relativeParams);
		((ViewGroup) rootLayout).addView(triggerInfoButton);
		subViews.add(triggerInfoButton);

		// A full-size wrapper lets the popup align to the bottom on its own. Because the wrapper
		// is added last, it draws above every other child.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		infoPopupView = new InfoPopupView(context);
		infoPopupView.configure(context, null);
		infoPopupView.setTag("tellalin_tag_info_pop_up");
		infoPopupView.setVisibility(View.GONE);
		relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		infoPopupView.setLayoutParams(relativeParams);
		relativeLayout.addView(infoPopupView);
		// Only the popup's own sub-views are collected, not the popup view itself; the wrapper is
		// recorded after it is attached.
		subViews.addAll(infoPopupView.getSubViews());
		((ViewGroup) rootLayout).addView(relativeLayout);
		subViews.add(relativeLayout);

	}

	/**
	 * The campaign is applied through configure before the view gets its layout params and is
	 * attached.
	 */
	private void addWebViewVPAID(AdCampaign adCampaign) {
		webViewVPAID = new AdWebView(context);
		webViewVPAID.configure(context, adCampaign);
		LayoutParams webViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		webViewVPAID.setLayoutParams(webViewParams);
		addView(webViewVPAID);

	}

	private void addProgressBar() {
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		
		LayoutParams relativeParams = new LayoutParams(
				DisplayUtils.dpToPx(context, 48), DisplayUtils.dpToPx(
						context, 48));
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(relativeParams);
		addView(progressBar);
		subViews.add(progressBar);
	}

	public ImageView getImgBtnTriggerInfoPopUp() {
		return triggerInfoButton;
	}

	public InfoPopupView getTellalinInfoPopupView() {
		return infoPopupView;
	}

	public ImageView getTellalinSkipButton() {
		return skipButton;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Returns the field itself, not a copy, so changes made by a caller affect this layout's list.
	 */
	public ArrayList<View> getSubViews() {
		return subViews;
	}

	public AdWebView getWebViewVPAID() {
		return webViewVPAID;
	}
	

}
