/*
 * Hosts a static image card shown before or after an ad. onCreateView reads the campaign, config,
 * network info and start/end flag from the arguments. It then builds an ImageCard controller and
 * takes the image, close, replay and progress views from the layout that controller creates.
 * onViewCreated routes all three buttons to the controller and starts the card, and from then on
 * the controller drives the fragment through the ImageCardListener callbacks. The finished field
 * is set once a close has been reported to the activity. After that, later closes are ignored and
 * onDestroy skips onViewDetached.
 */
package com.tellalin.sdk.ads.fragment;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.ad.card.ImageCard;
import com.tellalin.sdk.ad.card.ImageCardListener;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.EndCardLayout;

/**
 * Shows a start or end image card, forwarding clicks to ImageCard and reporting display and close
 * to TellalinAdActivity.
 */
public class CardAdFragment extends Fragment implements
        View.OnClickListener,
        ImageCardListener {

    private ImageCard cardController;
    private boolean isStartCard;
    private ImageView adImageView, closeButton, replayButton;
    private ProgressBar progressBar;
    private boolean finished = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Precondition: the fragment was created with an arguments Bundle holding these four keys.
        // A missing boolean reads as false, so the card is then treated as an end card.
        isStartCard = getArguments().getBoolean("is_card_type_start");
        AdCampaign adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        AdConfig adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
        AdNetworkInfo networkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");

        cardController = new ImageCard(getActivity(), isStartCard, this, adCampaign, networkInfo, adConfig);
        // The cast holds only if ImageCard.createView returns an EndCardLayout, and the same
        // layout type serves both start and end cards.
        EndCardLayout root = (EndCardLayout) cardController.createView();
        adImageView = root.getTellalinImgViewAd();
        closeButton = root.getTellalinImgBtnClose();
        progressBar = root.getTellalinProgressBar();
        replayButton = root.getImgViewReplay();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no attached activity, nothing is wired and show() is never called, so the card
        // stays inert.
        if (getActivity() == null)
            return;

        // Only end cards release the orientation lock; a start card keeps whatever orientation the
        // activity requested.
        if (!isStartCard) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        adImageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);

        // show() runs last, after every click target already routes to the controller.
        cardController.show();
    }

    /**
     * Detaches the controller without checking finished, whereas onDestroy skips detaching once a
     * close has been reported.
     */
    public void releaseController() {
        cardController.onViewDetached();
    }

    @Override
    public void onClick(View v) {
        // The tapped View is passed through unchanged, so any difference between image, close and
        // replay taps is handled inside ImageCard.
        cardController.onClick(v);
    }

    @Override
    public void onDestroy() {
        // Once onAdClosed has reported the close, the controller is not detached again here.
        if (cardController != null && !finished) {
            cardController.onViewDetached();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume mirror each other: controls are hidden while the fragment is paused and
        // shown again when it resumes.
        cardController.hideControls();
    }

    @Override
    public void onResume() {
        super.onResume();
        cardController.showControls();
    }

    @Override
    public void showImage(Bitmap img) {
        adImageView.setImageBitmap(img);
    }

    @Override
    public void onAdClosed(boolean finished) {
        if (getActivity() == null)
            return;

        // Only the first close reaches the activity; every later call returns here.
        if (this.finished) {
            return;
        }

        // The finished parameter is forwarded as-is, and the field of the same name is set only
        // after the report. For example, a first call with false reports false and then sets the
        // field to true.
        if (isStartCard) {
            ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_START_CARD, finished);
        } else {
            ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_END_CARD, finished);
        }

        this.finished = true;
    }

    @Override
    public void onFinish() {
        //no op
    }

    @Override
    public void onContentPaused() {
    }

    @Override
    public void onContentResumed() {
    }

    @Override
    public void onContentStopped() {
    }

    @Override
    public void setLoading(boolean show) {
        // While loading, the close button is hidden and the spinner shown. When loading ends, the
        // image is also made visible, even though showing the spinner never hid it.
        if (show) {
            closeButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);

            adImageView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContentPrepared() {
        if (getActivity() == null)
            return;

        // Reports display with the same start/end choice that onAdClosed uses.
        if (isStartCard) {
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_START_CARD);
        } else {
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_END_CARD);
        }
    }
}
