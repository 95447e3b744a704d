/*
 * Hosts a video player view inside a full-size container, with a screen layout stacked over the
 * player, an info popup at the bottom centre, and an optional overlay. initOverlay builds the
 * overlay, and updateLayoutForOrientation attaches it, so initOverlay has to run first. The
 * constructor builds the container, then the screen layout, then the popup. The player comes from
 * the overridable getTellalinPlayerView(), so a subclass can choose the player. The cached
 * orientation decides the arrangement. In portrait the player is pinned to the top and the overlay
 * fills the space below it. In landscape the player is centred and the overlay is a 60dp bar along
 * the bottom. Helpers slide, fade or raise sub-views, and the hideAnimation field doubles as a
 * guard against overlapping slide sequences.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.ad.card.BaseAdCard;
import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.ads.fragment.AdFragment;
import com.tellalin.sdk.userinterface.view.layout.feedback.InfoPopupView;
import com.tellalin.sdk.utils.AppUtils;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.ViewIds;

import java.util.ArrayList;

public class BaseAdLayout extends RelativeLayout {

	protected final Context context;
	/**
	 * Assigned from getTellalinPlayerView()'s return value in initPlayerContainer; its id is the
	 * anchor for the BELOW and ALIGN_BOTTOM rules.
	 */
	protected View playerView;
	/**
	 * Width-to-height factor used by updateVideoSize: width = height * scale, so 1.0 gives a
	 * square player.
	 */
	protected float scale = 1.0f;
	private int orientation;

	private View overlayView;

	private VideoAdLayout screenLayout;

	/**
	 * slideOutAndShow and slideOutAndHide return at once while hideAnimation is non-null;
	 * showAnimation is built once and reused.
	 */
	private Animation showAnimation = null;
	private Animation hideAnimation = null;
	private Animation fadeAnimation = null;

	private AdViewWrapper overlayBuilder;
	private ArrayList<View> subViews = new ArrayList<View>();
	private RelativeLayout playerContainer;
	private InfoPopupView infoPopupView;

	/**
	 * Horizontal slide distance in pixels for hide slides; FADE_DURATION is in milliseconds.
	 */
	private static final int TRANSLATE_OFFSET = 500;
	private static final int FADE_DURATION = 250;

	public BaseAdLayout(Context context) {
		super(context);
		this.context = context;
		setOrientation(getResources().getConfiguration().orientation);
		initViews();
	}

	/**
	 * Slides the view from 300px to the right back to its place over 500ms and keeps the end
	 * position.
	 */
	private void slideIn(View subView) {
		if (showAnimation == null) {
			showAnimation = new TranslateAnimation(300, 0, 0, 0);
		}
		showAnimation.setDuration(500);
		showAnimation.setFillAfter(true);
		subView.startAnimation(showAnimation);
		subView.setVisibility(View.VISIBLE);
	}

	private void slideOut(View subView) {
		// When called from slideOutAndShow or slideOutAndHide, the field already holds their
		// animation and listener, so that animation is the one that runs, with its own distance.
		if (hideAnimation == null) {
			hideAnimation = new TranslateAnimation(0, TRANSLATE_OFFSET, 0, 0);
		}
		hideAnimation.setDuration(500);
		// Fill-after is off, so the view's offset resets when the slide ends unless a listener
		// hides the view.
		hideAnimation.setFillAfter(false);
		subView.startAnimation(hideAnimation);
		subView.setVisibility(View.VISIBLE);
	}

	private void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Order matters. The screen layout is added into playerContainer, so the container must exist
	 * first. The popup is added to this layout after the container, so it draws above the
	 * container.
	 */
	private void initViews() {
		setBackgroundColor(getResources().getColor(android.R.color.black));

		initPlayerContainer();
		initScreenLayout();
		initInfoPopup();

	}

	private void initPlayerContainer() {

		// Calls the overridable getTellalinPlayerView() during construction, so subclass fields are
		// not set yet.
		setOrientation(getResources().getConfiguration().orientation);

		playerContainer = new RelativeLayout(context);
		playerContainer.setTag("tellalin_tag_player_container_ad");
		LayoutParams playerContainerLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		playerContainer.setLayoutParams(playerContainerLayoutParams);
		LayoutParams playerViewLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Centred by default; the portrait branches of updateLayoutForOrientation and
		// applyOrientation remove this rule.
		playerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		playerView = getTellalinPlayerView();

		// A null return from getTellalinPlayerView() fails here with NullPointerException.
		playerView.setLayoutParams(playerViewLayoutParams);

		playerContainer.addView(playerView);
		addView(playerContainer);

	}

	/**
	 * Added to the container after the player, so it draws over the player. Both the screen layout
	 * and its own sub-views are recorded.
	 */
	private void initScreenLayout() {
		screenLayout = new VideoAdLayout(context);
		LayoutParams screenViewLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		playerContainer.addView(screenLayout, screenViewLayoutParams);
		subViews.add(screenLayout);
		subViews.addAll(screenLayout.getSubViews());
	}

	private void initInfoPopup() {
		infoPopupView = new InfoPopupView(context);
		infoPopupView.configure(context, null);
		infoPopupView.setTag("tellalin_tag_info_pop_up");
		infoPopupView.setVisibility(View.GONE);
		LayoutParams relativeParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoPopupView.setLayoutParams(relativeParams);
		addView(infoPopupView);
		subViews.addAll(infoPopupView.getSubViews());
	}

	/**
	 * Keeps the player's height and derives the width from scale. The height comes from the layout
	 * params if it is positive; otherwise, for example with MATCH_PARENT (-1), it comes from the
	 * current measured height, which is 0 before the first layout. For example, a height of 720
	 * with scale 1.5 gives a width of 1080.
	 */
	private void updateVideoSize() {
		LayoutParams playerViewParams = (LayoutParams) playerView
				.getLayoutParams();
		int height = playerViewParams.height > 0 ? playerViewParams.height
				: playerView.getHeight();
		float videoHeight = height * scale;

		playerViewParams.width = (int) videoHeight;
		playerViewParams.height = height;
		playerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		playerView.setLayoutParams(playerViewParams);
	}

	/**
	 * Rereads orientation from the configuration, positions the overlay and screen layout,
	 * attaches the overlay on first use and animates it in. Uses overlayView directly, so
	 * initOverlay must have run.
	 */
	public void updateLayoutForOrientation() {
		setOrientation(getResources().getConfiguration().orientation);

		LayoutParams playerViewParams = (LayoutParams) playerView
				.getLayoutParams();
		LayoutParams screenViewParam = (LayoutParams) screenLayout
				.getLayoutParams();
		LayoutParams overlayViewParam = null;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			overlayViewParam = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// removeRule exists only from API 17; on older versions a rule is cleared by setting
			// its anchor to 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				playerViewParams.removeRule(RelativeLayout.CENTER_IN_PARENT);

			} else {
				playerViewParams
						.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			}

			playerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			overlayViewParam.addRule(RelativeLayout.BELOW,
					playerView.getId());

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			overlayViewParam = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					(DisplayUtils.dpToPx(context, 60)));
			overlayViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		screenViewParam.addRule(RelativeLayout.ALIGN_BOTTOM, playerView.getId());
		overlayView.setLayoutParams(overlayViewParam);
		// getParent() is null only before the overlay is attached, so repeated calls neither add
		// it again nor record it twice.
		if (overlayView.getParent() == null) {

			playerContainer.addView(overlayView);
			subViews.add(overlayView);
		}
		animateIn(overlayView);
		// In portrait the screen layout ends at the player's bottom. In landscape it ends above
		// the overlay bar. The rule that is not wanted is cleared with 0.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			animateIn(playerView);
			screenViewParam.addRule(RelativeLayout.ABOVE, 0);
			screenViewParam.addRule(RelativeLayout.ALIGN_BOTTOM,
					playerView.getId());
		} else {
			screenViewParam.addRule(RelativeLayout.ABOVE, overlayView.getId());
			screenViewParam.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

		}

	}

	/**
	 * Stores scale. When isRotated is true, it reads the resolution as "<width>X<height>":
	 * "1080X1920" gives width 1080, height 1920 and min 1080. With scale 1.5 the height passed on
	 * is 720, and in portrait updateVideoSize then sets the width to 720 * 1.5 = 1080. A string
	 * without "X" or with a non-numeric part throws.
	 */
	public void setScale(float scale, boolean isRotated) {
		this.scale = scale;
		if (isRotated) {
			String screenResolution = AppUtils.getScreenResolution();
			int width = Integer.valueOf(screenResolution.split("X")[0]);
			int height = Integer.valueOf(screenResolution.split("X")[1]);
			int minVal = width < height ? width : height;

			setVideoSize(width, (int) (minVal / scale));

			updateVideoSize();
		}
	}

	/**
	 * Height is applied only in portrait, width in every orientation. The params are changed in
	 * place, so the change shows once the view is laid out again, for example after
	 * updateVideoSize's setLayoutParams.
	 */
	protected void setVideoSize(int width, int height) {
		LayoutParams playerViewParams = (LayoutParams) playerView
				.getLayoutParams();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			playerViewParams.height = height;
		}
		playerViewParams.width = width;

	}

	@SuppressWarnings("deprecation")
	public void applyOrientation(int orientation, boolean isRotating) {
		int sdkVersion = Build.VERSION.SDK_INT;

		setOrientation(orientation);

		LayoutParams playerViewParams = (LayoutParams) playerView
				.getLayoutParams();

		LayoutParams screenViewParam = (LayoutParams) screenLayout
				.getLayoutParams();
		if (playerContainer.getChildCount() > 2) {
			LayoutParams overlayViewParam = (LayoutParams) overlayView
					.getLayoutParams();

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {

				if (overlayViewParam != null) {
					overlayViewParam.width = LayoutParams.MATCH_PARENT;
					overlayViewParam.height = LayoutParams.MATCH_PARENT;
					overlayViewParam.addRule(RelativeLayout.BELOW, playerView
							.getId());
					overlayViewParam
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					screenViewParam.addRule(RelativeLayout.ABOVE,
							overlayView.getId());
					screenViewParam.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
				}

				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					playerViewParams
							.removeRule(RelativeLayout.CENTER_IN_PARENT);
				} else {
					playerViewParams
							.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				}
				// These override the screen rules set for the overlay just above, so in portrait
				// the screen layout always tracks the player's bottom.
				screenViewParam.addRule(RelativeLayout.ABOVE, 0);
				screenViewParam.addRule(RelativeLayout.ALIGN_BOTTOM,
						playerView.getId());

			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (overlayViewParam != null) {
					overlayViewParam.width = LayoutParams.MATCH_PARENT;
					overlayViewParam
							.height = (DisplayUtils.dpToPx(
									context,
									60));
					overlayViewParam.addRule(RelativeLayout.BELOW, 0);
					overlayViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					screenViewParam.addRule(RelativeLayout.ABOVE,
							overlayView.getId());
					screenViewParam.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
				}

				// Clears the portrait top pinning before re-centring the player.
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					playerViewParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

				} else {
					playerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				}

				playerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			}

		}

		// Reapplying the params makes the rule changes take effect; isRotating additionally
		// recomputes the width from scale.
		playerView.setLayoutParams(playerViewParams);
		if (isRotating) {
			updateVideoSize();
		}
	}

	public View getOverlayView() {
		return overlayView;
	}

	public InfoPopupView getTellalinInfoPopupView() {
		return infoPopupView;
	}

	public RelativeLayout getTellalinPlayerContainer() {
		return playerContainer;
	}

	/**
	 * Default player. It gets the shared player id so the rules anchored to playerView.getId()
	 * resolve. Each call builds a new view, so the current player comes from
	 * getTellalinVideoView().
	 */
	public View getTellalinPlayerView() {
		playerView = new InterstitialVideoView(context);
		playerView.setId(ViewIds.PLAYER_VIEW_ID);
		playerView.setTag("tellalin_tag_player_container_ad");
		return playerView;
	}

	/**
	 * This base layout has no surface to offer.
	 */
	public SurfaceHolder getTellalinSurfaceholder() {
		return null;
	}

	public View getTellalinVideoView() {
		return playerView;
	}

	public VideoAdLayout getScreenLayout() {
		return screenLayout;
	}

	public ArrayList<View> getSubViews() {
		return subViews;
	}

	/**
	 * Slides hideView out by 300px, hiding showView as the slide starts. When the slide ends,
	 * hideView becomes GONE, the guard is cleared and showView slides in. Calls made while a hide
	 * slide is set are ignored.
	 */
	public void slideOutAndShow(final View hideView, final View showView) {
		if (hideAnimation != null) {
			return;
		}
		hideAnimation = new TranslateAnimation(0, 300, 0, 0);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				showView.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideView.setVisibility(View.GONE);
				hideAnimation = null;
				slideIn(showView);
			}

		});

		slideOut(hideView);
	}

	/**
	 * Builds the overlay only once; later calls keep the first overlay even if the arguments
	 * differ. The fixed id lets ABOVE and BELOW rules reference it.
	 */
	public void initOverlay(String deviceId, String userId,
			BaseAdCard baseAdCard) {
		if (overlayBuilder == null) {
			overlayBuilder = new AdViewWrapper();
			overlayView = overlayBuilder.createAdView(this, context, deviceId, userId,
					baseAdCard);
			overlayView.setId(ViewIds.OVERLAY_VIEW_ID);
		}
	}

	public void pauseFragment() {
		// context must be TellalinAdActivity, or the cast throws.
		Fragment fragment = ((TellalinAdActivity) context)
				.getFragment(android.R.id.content);
		// instanceof is false for null, so a missing or different fragment is ignored.
		if (fragment instanceof AdFragment) {
			((AdFragment) fragment).onStopAd();
		}
	}

	/**
	 * Slides the view out by TRANSLATE_OFFSET pixels and sets it GONE at the end, so it does not
	 * snap back into view.
	 */
	public void slideOutAndHide(final View hideView) {
		if (hideAnimation != null) {
			return;
		}
		hideAnimation = new TranslateAnimation(0, TRANSLATE_OFFSET, 0, 0);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideView.setVisibility(View.GONE);
			}

		});

		slideOut(hideView);
	}

	public void resumeFragment() {
		// The context must be TellalinAdActivity here as well; only an AdFragment in the content
		// container is restarted.
		Fragment fragment = ((TellalinAdActivity) context)
				.getFragment(android.R.id.content);
		if (fragment instanceof AdFragment) {
			((AdFragment) fragment).onStartAd();
		}
	}

	public void showView(View subView) {
		slideIn(subView);
	}

	public void releaseOverlay() {
		// Does nothing if initOverlay never ran.
		if (overlayBuilder != null) {
			overlayBuilder.releaseAdView();
		}

	}

	/**
	 * Drops only the reference. The popup stays attached to this layout, and
	 * getTellalinInfoPopupView() returns null afterwards.
	 */
	public void clearInfoPopup() {
		infoPopupView = null;

	}

	/**
	 * Fades the view from transparent to opaque over 250ms after startOffset milliseconds. The
	 * view becomes VISIBLE only when the fade starts, and it stays fully opaque afterwards.
	 */
	public void fadeIn(final View subView, int startOffset) {
		fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeAnimation.setInterpolator(new AccelerateInterpolator());
		fadeAnimation.setStartOffset(startOffset);
		fadeAnimation.setFillAfter(true);
		fadeAnimation.setDuration(FADE_DURATION);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				subView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fadeAnimation = null;
			}
		});

		subView.startAnimation(fadeAnimation);
	}

	/**
	 * Moves the view up into place over 500ms. In portrait it starts offset by the player's
	 * current Y; in any other orientation it starts offset by 200px.
	 */
	public void animateIn(View subView) {

		Animation mAnimation = new TranslateAnimation(0, 0, playerView.getY(),
				0);
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			mAnimation = new TranslateAnimation(0, 0, 200, 0);

		}

		mAnimation.setDuration(500);
		mAnimation.setFillAfter(true);
		subView.startAnimation(mAnimation);
		subView.setVisibility(View.VISIBLE);

	}

}
