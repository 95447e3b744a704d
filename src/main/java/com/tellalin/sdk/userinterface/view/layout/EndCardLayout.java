/*
 * Builds an end-card layout from four views: a full-size, centred image for the ad, a centred
 * spinner, a 30dp close image at top right with 5dp side margins, and a 30dp replay image at top
 * left with 5dp left and top margins. All four start hidden. The image and spinner are GONE, while
 * the close and replay images are INVISIBLE, so they keep their layout space. Callers reveal each
 * view through its getter. subViews holds the spinner and the close and replay images, but not the
 * ad image.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tellalin.sdk.graphics.EmbeddedBitmaps;
import com.tellalin.sdk.utils.AccessibilityLabels;
import com.tellalin.sdk.utils.DisplayUtils;

import java.util.ArrayList;

public class EndCardLayout extends RelativeLayout {
	private final Context context;
	private ImageView closeButton;
	private ImageView adImageView;
	private ProgressBar progressBar;
	/**
	 * Filled in build order: spinner, close image, replay image.
	 */
	private ArrayList<View> subViews = new ArrayList<>();
	private ImageView replayImageView;

	public EndCardLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * The ad image is built first, so the spinner and buttons added after it draw on top of it.
	 */
	private void initViews() {
		createAdImageView();
		createProgressBar();
		createCloseButton();
		createReplayButton();

	}

	private void createAdImageView() {
		adImageView = new ImageView(context);
		adImageView.setTag("tellalin_tag_img_view_ad");
		// FIT_CENTER scales the whole image to fit inside the view while keeping its aspect ratio.
		adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		adImageView.setVisibility(GONE);
		LayoutParams imgViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imgViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adImageView.setLayoutParams(imgViewParams);
		addView(adImageView);

	}

	private void createProgressBar() {
		progressBar = new ProgressBar(context);
		progressBar.setTag("tellalin_tag_progress_bar");
		progressBar.setVisibility(GONE);
		android.widget.RelativeLayout.LayoutParams progressBarParams = new LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		addView(progressBar);
		subViews.add(progressBar);

	}

	private void createCloseButton() {
		closeButton = new ImageView(context);
		closeButton.setTag("tellalin_tag_img_btn_close");
		closeButton.setContentDescription(AccessibilityLabels.CLOSE);
		closeButton.setImageBitmap(EmbeddedBitmaps.getCloseIcon());
		// INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
		closeButton.setVisibility(INVISIBLE);
		LayoutParams closeButtonParams = new LayoutParams(
				DisplayUtils.dpToPx(context, 30), DisplayUtils.dpToPx(context,
						30));
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.setMargins(DisplayUtils.dpToPx(context,5), 0,
				DisplayUtils.dpToPx(context, 5), 0);
		closeButton.setLayoutParams(closeButtonParams);
		addView(closeButton);
		subViews.add(closeButton);
	}

	private void createReplayButton() {
		replayImageView = new ImageView(context);
		replayImageView.setImageBitmap(EmbeddedBitmaps.getReplayBitmap());
		replayImageView.setContentDescription(AccessibilityLabels.REPLAY);
		replayImageView.setTag("tellalin_tag_replay_image_view");
		replayImageView.setId(1015);
		replayImageView.setImageBitmap(EmbeddedBitmaps.getReplayBitmap());
		replayImageView.setVisibility(INVISIBLE);
		LayoutParams imgReplayParams = new LayoutParams(
				DisplayUtils.dpToPx(context, 30), DisplayUtils.dpToPx(context,
						30));
		imgReplayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgReplayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imgReplayParams.setMargins(DisplayUtils.dpToPx(context,5),DisplayUtils.dpToPx(context,5),0,0);
		replayImageView.setLayoutParams(imgReplayParams);
		addView(replayImageView);
		subViews.add(replayImageView);

	}

	public ImageView getImgViewReplay() {
		return replayImageView;
	}

	public ImageView getTellalinImgBtnClose() {
		return closeButton;
	}

	public ImageView getTellalinImgViewAd() {
		return adImageView;
	}

	public ProgressBar getTellalinProgressBar() {
		return progressBar;
	}

	/**
	 * Returns the field itself, so changes made by a caller affect this layout's list.
	 */
	public ArrayList<View> getSubViews() {
		return subViews;
	}

}
