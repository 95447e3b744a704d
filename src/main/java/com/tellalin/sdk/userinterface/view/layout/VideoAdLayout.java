/*
 * Builds the overlay controls of a video ad as children of a transparent RelativeLayout: an info
 * button, a 360 icon, a mute toggle, a skip group, a replay image, a buffering spinner, an idle
 * message, a play-state view, a progress bar, a branding image, a click-through button and an
 * actions strip. The constructor calls initViews once. initViews creates the controls in a fixed
 * order, because later layout rules point at the IDs of views made earlier. Each view built here
 * is also recorded in subViews as one flat list. Getters hand out the controls; this class sets
 * only their first look, position and visibility.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.graphics.EmbeddedBitmaps;
import com.tellalin.sdk.utils.AccessibilityLabels;
import com.tellalin.sdk.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * This class represents all the UI components in an ad.
 */

public class VideoAdLayout extends RelativeLayout {
    /**
     * Kept from the constructor because every init method uses it to build its views and to
     * convert dp to pixels.
     */
    private final Context context;
    /**
     * Flat list filled in initViews order. It includes the three views inside skipContainer, and
     * for osPlayButton it holds that view's own parts rather than osPlayButton itself.
     */
    private ArrayList<View> subViews = new ArrayList<>();
    private TextView clickThroughView;
    private TextView incentText;
    private ProgressBar videoProgressBar;
    private TextView skipText;
    /**
     * Groups skipText, incentText and skipButton in the top-right corner. All three align to its
     * right edge and are centered vertically, so they overlap inside it.
     */
    private RelativeLayout  skipContainer;
    private ImageView skipButton;
    private CheckBox audioStateButton;
    private TextView idleText;
    private PlaybackStateView osPlayButton;
    private ImageView brandingButton;
    private ProgressBar videoBufferProgress;
    private ImageView triggerInfoButton;
    private ImageView imgIcon360;
    private LinearLayout extraActions;
    private ImageView imgViewReplay;

    /**
     * All fields are assigned before the constructor returns, so every getter gives a non-null
     * view right after construction.
     */
    public VideoAdLayout(Context aContext) {
        super(aContext);
        // Must be stored before initViews runs, because each init method reads this field rather
        // than the parameter.
        this.context = aContext;
        this.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        initViews();
    }

    /**
     * A StateListDrawable uses the first entry whose states match, and the empty state set matches
     * any state. The checked entry is therefore added first; with the order reversed, the
     * unchecked image would always show.
     */
    private StateListDrawable createCheckedDrawable(Drawable checkedDrawable, Drawable unCheckedDrawable) {
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateList.addState(new int[]{}, unCheckedDrawable);
        return stateList;
    }

    /**
     * Order matters because RelativeLayout rules need anchor views that already exist. The 360
     * icon anchors to the info button, the audio button to the 360 icon, the skip container to the
     * audio button, branding and click-through to the progress bar, and the actions strip to
     * branding and click-through. Moving a call earlier than its anchor's init makes getId run on
     * a null field.
     */
    private void initViews() {
        initTriggerInfo();
        initIcon360();
        initAudioButton();
        initSkipButton();
        initReplayImage();
        initBufferProgress();
        initIdleText();
        initOsPlayButton();
        initVideoProgress();
        initBrandingButton();
        initClickThrough();
        initExtraActions();
    }

    /**
     * Starts GONE and sits in the top row just right of triggerInfoButton, with a 5dp top margin
     * matching its neighbours.
     */
    private void initIcon360() {
        imgIcon360 = new ImageView(context);
        imgIcon360.setId(1005);

        imgIcon360.setVisibility(GONE);

        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(context, 30), DisplayUtils.dpToPx(context, 30));
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(RIGHT_OF, triggerInfoButton.getId());
        params.setMargins(0, DisplayUtils.dpToPx(context, 5), 0, 0);

        imgIcon360.setImageBitmap(EmbeddedBitmaps.getIcon360Bitmap());
        imgIcon360.setLayoutParams(params);
        addView(imgIcon360);
        subViews.add(imgIcon360);
    }

    /**
     * Has no ID because no other rule anchors to it. It shares the center of the layout with
     * idleText, and both start hidden.
     */
    private void initBufferProgress() {
        videoBufferProgress = new ProgressBar(context);
        videoBufferProgress.setTag("tellalin_tag_buffer_progress_bar");

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        videoBufferProgress.setVisibility(GONE);
        videoBufferProgress.setLayoutParams(params);
        addView(videoBufferProgress);
        subViews.add(videoBufferProgress);
    }

    /**
     * The container is created and added before initSkipText and initIncentText, since both add
     * their views into it. Its RIGHT_OF rule needs audioStateButton, so initAudioButton must run
     * first.
     */
    private void  initSkipButton() {
        skipContainer = new RelativeLayout(context);
        skipContainer.setId(1001);
        skipContainer.setVisibility(VISIBLE);

        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(context, 30));
        containerParams.setMargins(0, DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5),
                0);
        containerParams.addRule(ALIGN_PARENT_RIGHT);
        skipContainer.setLayoutParams(containerParams);
        // These rules go onto the same params object already passed to the container in the line
        // above.
        containerParams.addRule(ALIGN_PARENT_RIGHT);
        containerParams.addRule(RIGHT_OF, audioStateButton.getId());
        addView(skipContainer);
        subViews.add(skipContainer);

        // Child order inside the container is skipText, incentText, then skipButton. The button is
        // added last, so it is drawn above the texts where they overlap at the right edge.
        initSkipText();
        initIncentText();
        skipButton = new ImageView(context);
        skipButton.setTag("tellalin_tag_skip_button");
        skipButton.setId(1008);
        skipButton.setContentDescription(AccessibilityLabels.SKIP_BUTTON);
        skipButton.setImageBitmap(EmbeddedBitmaps.getSkipBitmap());
        // INVISIBLE rather than GONE, so it keeps its 30dp square inside the container while
        // hidden.
        skipButton.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(context, 30), DisplayUtils.dpToPx(context, 30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);
        skipButton.setLayoutParams(params);
        skipContainer.addView(skipButton);
        subViews.add(skipButton);
    }

    /**
     * Starts GONE with single-line, end-ellipsized white text on the shared button background,
     * with 8dp padding on each side.
     */
    private void initSkipText() {
        skipText = new TextView(context);
        skipText.setText("Video Skip Message");
        skipText.setTag("tellalin_tag_skip_text");

        skipText.setEllipsize(TextUtils.TruncateAt.END);
        skipText.setSelected(true);
        skipText.setSingleLine(true);
        skipText.setTextSize(DisplayUtils.scaleTextSize(context, 5));
        skipText.setGravity(Gravity.CENTER);
        skipText.setVisibility(GONE);
        skipText.setTextColor(Color.parseColor("#ffffff"));
        skipText.setPadding(DisplayUtils.dpToPx(context, 8), 0, DisplayUtils.dpToPx(context, 8), 0);

        // setBackground exists only from API 16 (Jelly Bean). Older devices need
        // setBackgroundDrawable, and the other text views here use the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            skipText.setBackground(EmbeddedBitmaps.getButtonBackground());
        } else {
            skipText.setBackgroundDrawable(EmbeddedBitmaps.getButtonBackground());
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(context, 30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);
        skipText.setLayoutParams(params);
        skipContainer.addView(skipText);
        subViews.add(skipText);
    }

    private void initVideoProgress() {
        // Horizontal style gives a determinate bar. SRC_IN keeps the drawable's shape and paints
        // it white.
        videoProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        videoProgressBar.setId(1004);
        videoProgressBar.setTag("tellalin_tag_video_progress_bar");
        videoProgressBar.getProgressDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 10));
        params.addRule(CENTER_IN_PARENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // The 10dp bar is pinned to the bottom with negative 20dp margins. Branding, click-through
        // and the actions strip are placed ABOVE it, so changing these margins moves them too.
        params.setMargins(0, DisplayUtils.dpToPx(context, -20), 0, DisplayUtils.dpToPx(context, -20));

        videoProgressBar.setLayoutParams(params);

        addView(videoProgressBar);
        subViews.add(videoProgressBar);
    }

    /**
     * Like skipText it starts GONE and is centered at the container's right edge. The two texts
     * occupy the same spot.
     */
    private void initIncentText() {
        incentText = new TextView(context);
        incentText.setTag("tellalin_tag_incent_text");
        incentText.setId(1009);
        incentText.setText("Incent Message");
        incentText.setGravity(Gravity.CENTER);
        incentText.setTextColor(Color.parseColor("#ffffffff"));
        incentText.setVisibility(View.GONE);
        incentText.setTextSize(DisplayUtils.scaleTextSize(context, 5));
        incentText.setSingleLine();
        incentText.setEllipsize(TextUtils.TruncateAt.END);
        // The right padding is 32dp against 8dp on the left. This leaves room for the 30dp
        // skipButton, which is drawn over the right end of this text.
        incentText.setPadding(DisplayUtils.dpToPx(context, 8), 0, DisplayUtils.dpToPx(context, 32), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            incentText.setBackground(EmbeddedBitmaps.getButtonBackground());
        } else {
            incentText.setBackgroundDrawable(EmbeddedBitmaps.getButtonBackground());
        }

        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(context, 30));

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);
        incentText.setLayoutParams(params);

        skipContainer.addView(incentText);
        subViews.add(incentText);
    }

    /**
     * A CheckBox whose checked state picks between the two audio bitmaps through
     * createCheckedDrawable.
     */
    private void initAudioButton() {
        audioStateButton = new CheckBox(context);
        audioStateButton.setTag("tellalin_tag_mute_button");
        audioStateButton.setContentDescription(AccessibilityLabels.MUTE_BUTTON);
        audioStateButton.setId(1003);

        StateListDrawable drawable = createCheckedDrawable(new BitmapDrawable(context.getResources(),
                EmbeddedBitmaps.getAudioCheckedBitmap()), new BitmapDrawable(context.getResources(),
                EmbeddedBitmaps.getAudioUncheckedBitmap()));
        // Removing the default check mark leaves the state-list background as the only visual of
        // the checked state.
        audioStateButton.setButtonDrawable(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            audioStateButton.setBackground(drawable);
        } else {
            audioStateButton.setBackgroundDrawable(drawable);
        }

        LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 30),
                DisplayUtils.dpToPx(context, 30));
        params.addRule(ALIGN_PARENT_TOP);
        // Anchors to imgIcon360, so initIcon360 must run before this method.
        params.addRule(RIGHT_OF, imgIcon360.getId());
        params.setMargins(0, DisplayUtils.dpToPx(context, 5), 0, 0);
        audioStateButton.setLayoutParams(params);
        addView(audioStateButton);
        subViews.add(audioStateButton);
    }

    /**
     * Starts INVISIBLE, right-aligned with a 5dp right margin, sitting just above
     * videoProgressBar. Because it is INVISIBLE rather than GONE, it still holds the space that
     * extraActions uses as its right-hand limit.
     */
    private void initClickThrough() {
        clickThroughView = new TextView(context);
        clickThroughView.setTag("tellalin_tag_clickthrough_button");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            clickThroughView.setBackground(EmbeddedBitmaps.getButtonBackground());
        } else {
            clickThroughView.setBackgroundDrawable(EmbeddedBitmaps.getButtonBackground());
        }

        clickThroughView.setId(1007);
        clickThroughView.setVisibility(INVISIBLE);
        clickThroughView.setGravity(Gravity.CENTER);
        clickThroughView.setText("Learn More");
        clickThroughView.setContentDescription(AccessibilityLabels.CLICK_THROUGH_BUTTON);
        clickThroughView.setTextColor(Color.parseColor("#ffffff"));
        clickThroughView.setTextSize(DisplayUtils.scaleTextSize(context, 5));
        clickThroughView.setPadding(DisplayUtils.dpToPx(context, 5), 0, DisplayUtils.dpToPx(context, 5), 0);

        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(context, 30));
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ABOVE, videoProgressBar.getId());
        params.setMargins(0, 0, DisplayUtils.dpToPx(context, 5), 0);
        clickThroughView.setLayoutParams(params);
        addView(clickThroughView);
        subViews.add(clickThroughView);
    }

    /**
     * A 50dp square at the bottom-left, above the progress bar with a 5dp left margin. Being
     * INVISIBLE rather than GONE, it keeps the left boundary for extraActions.
     */
    private void initBrandingButton() {
        brandingButton = new ImageView(context);
        brandingButton.setTag("tellalin_tag_branding_button");
        brandingButton.setId(1002);
        brandingButton.setImageBitmap(EmbeddedBitmaps.getBrandingBitmap());
        brandingButton.setVisibility(INVISIBLE);
        LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 50), DisplayUtils.dpToPx(context, 50));
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ABOVE, videoProgressBar.getId());
        params.setMargins(DisplayUtils.dpToPx(context, 5), 0, 0, 0);
        brandingButton.setLayoutParams(params);
        addView(brandingButton);
        subViews.add(brandingButton);
    }

    /**
     * Starts INVISIBLE in the center of the layout, in the same spot as the buffering spinner. It
     * shows a single ellipsized line on the shared button background.
     */
    private void initIdleText() {
        idleText = new TextView(context);
        idleText.setTag("tellalin_tag_device_idle");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            idleText.setBackground(EmbeddedBitmaps.getButtonBackground());
        } else {
            idleText.setBackgroundDrawable(EmbeddedBitmaps.getButtonBackground());
        }

        idleText.setVisibility(INVISIBLE);
        idleText.setGravity(Gravity.CENTER);
        idleText.setText("Video is paused as you are not watching it");
        idleText.setTextColor(Color.parseColor("#ffffff"));
        idleText.setEllipsize(TextUtils.TruncateAt.END);
        idleText.setSelected(true);
        idleText.setTextColor(Color.parseColor("#ffffff"));
        idleText.setTextSize(DisplayUtils.scaleTextSize(context, 5));
        idleText.setPadding(DisplayUtils.dpToPx(context, 5), 0, DisplayUtils.dpToPx(context, 5), 0);
        idleText.setSingleLine();

        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(context, 30));
        params.addRule(CENTER_IN_PARENT);
        idleText.setLayoutParams(params);
        addView(idleText);
        subViews.add(idleText);
    }

    /**
     * A horizontal strip, 30dp high, placed above the progress bar between brandingButton and
     * clickThroughView. It therefore must be built after both of them.
     */
    private void initExtraActions() {
        extraActions = new LinearLayout(context);
        extraActions.setTag("tellalin_tag_extra_actions");
        extraActions.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        extraActions.setGravity(Gravity.CENTER_HORIZONTAL);
        extraActions.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context, 30));
        params.addRule(CENTER_HORIZONTAL);
        // START_OF and END_OF only exist from API 17, hence the strictly greater check against
        // Jelly Bean (API 16). RIGHT_OF and LEFT_OF are added on every version, so older devices
        // still place the strip between the two anchors.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            params.addRule(END_OF, brandingButton.getId());
            params.addRule(START_OF, clickThroughView.getId());
        }
        params.addRule(ABOVE, videoProgressBar.getId());
        params.addRule(RIGHT_OF, brandingButton.getId());
        params.addRule(LEFT_OF, clickThroughView.getId());

        extraActions.setLayoutParams(params);
        addView(extraActions);
        subViews.add(extraActions);
    }

    /**
     * Built first because initIcon360 anchors to its ID. It starts GONE at the top-left corner
     * with 5dp margins.
     */
    private void initTriggerInfo() {
        triggerInfoButton = new ImageView(context);
        triggerInfoButton.setImageBitmap(EmbeddedBitmaps.getInfoBitmap());
        triggerInfoButton.setId(1006);
        triggerInfoButton.setTag("tellalin_tag_trigger_info_button");
        triggerInfoButton.setContentDescription(AccessibilityLabels.INFO_BUTTON);
        triggerInfoButton.setVisibility(GONE);

        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(context, 30),
                DisplayUtils.dpToPx(context, 30));

        params.setMargins(DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5), 0, 0);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);

        triggerInfoButton.setLayoutParams(params);

        addView(triggerInfoButton);
        subViews.add(triggerInfoButton);
    }

    /**
     * Margins depend on the host. Outside TellalinAdActivity they are 5dp top and right. Inside it,
     * with a close button on top, the top margin is 30dp and the right margin 5dp, moving the
     * button below the top row. Otherwise the margins stay zero.
     */
    private void initOsPlayButton() {
        // Starts GONE. The margins chosen below all use the same 30dp square size.
        osPlayButton = new PlaybackStateView(context);
        osPlayButton.setId(1010);
        osPlayButton.setTag("tellalin_tag_os_play_image");
        osPlayButton.setContentDescription(AccessibilityLabels.PLAY_BUTTON);
        osPlayButton.setVisibility(GONE);

        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx
                (context, 30), DisplayUtils.dpToPx(context, 30));
        if (context instanceof TellalinAdActivity) {
            if (((TellalinAdActivity) context).hasCloseButton()) {
                if (((TellalinAdActivity) context).isCloseButtonOnTop()) {
                    params.setMargins(0,
                            DisplayUtils.dpToPx(context, 30),
                            DisplayUtils.dpToPx(context, 5),
                            0);
                }
            }
        } else {
            params.setMargins(0,
                    DisplayUtils.dpToPx(context, 5),
                    DisplayUtils.dpToPx(context, 5),
                    0);
        }
        // Shares the top-right corner with skipContainer. With the 5dp margins, both start 5dp
        // from the top and right edges.
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);

        osPlayButton.setLayoutParams(params);

        addView(osPlayButton);
        // Adds the state view's own parts to subViews instead of the view itself, so the list
        // stays flat.
        subViews.addAll(osPlayButton.getSubViews());
    }

    /**
     * Takes the same top-left position and 5dp margins as triggerInfoButton. Both start GONE, so
     * they overlap if both are shown.
     */
    private void initReplayImage() {
        imgViewReplay = new ImageView(context);
        imgViewReplay.setImageBitmap(EmbeddedBitmaps.getReplayBitmap());
        imgViewReplay.setTag("tellalin_tag_replay_img_view");
        imgViewReplay.setContentDescription(AccessibilityLabels.REPLAY_BUTTON);
        imgViewReplay.setId(1015);
        imgViewReplay.setImageBitmap(EmbeddedBitmaps.getReplayBitmap());

        imgViewReplay.setVisibility(GONE);

        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(context, 30),
                DisplayUtils.dpToPx(context, 30));
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_TOP);
        params.setMargins(DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5), 0, 0);

        imgViewReplay.setLayoutParams(params);
        addView(imgViewReplay);
        subViews.add(imgViewReplay);
    }

    /**
     * Each getter returns the live view created in initViews. Nothing here rebuilds a view after
     * construction, so callers can keep the references.
     */
    public ImageView getImgBtnTriggerInfoPopUp() {
        return triggerInfoButton;
    }

    public ImageView getImgIcon360() {
        return imgIcon360;
    }

    public ImageView getImgViewReplay() {
        return imgViewReplay;
    }

    public PlaybackStateView getOSPlayButton() {
        return osPlayButton;
    }

    public CheckBox getTellalinAudioStateButton() {
        return audioStateButton;
    }

    public ImageView getTellalinBrandingButton() {
        return brandingButton;
    }

    public TextView getTellalinClickThroughView() {
        return clickThroughView;
    }

    public TextView getTellalinIdleText() {
        return idleText;
    }

    public TextView getTellalinIncentText() {
        return incentText;
    }

    public ImageView getTellalinSkipButton() {
        return skipButton;
    }

    public TextView getTellalinSkipText() {
        return skipText;
    }

    public LinearLayout getTellalinVideoAction() {
        return extraActions;
    }

    public ProgressBar getTellalinVideoBufferProgress() {
        return videoBufferProgress;
    }

    public ProgressBar getTellalinVideoProgressBar() {
        return videoProgressBar;
    }

    /**
     * Returns the internal list itself, so any change a caller makes to it changes this layout's
     * record of its views.
     */
    public ArrayList<View> getSubViews() {
        return subViews;
    }
}
