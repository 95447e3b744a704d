/*
 * Hosts an ad view built by an AdViewer, either as a start or end card or as an interstitial,
 * chosen by two argument flags in onCreateView. Creation registers a tracker for the campaign and
 * builds the matching viewer, and onViewCreated asks it to load content. The viewer then calls
 * back through PlaybackListener. onContentPrepared and onAdClosed map the fragment's kind to
 * START_CARD, END_CARD or TELLALIN before reporting to the hosting TellalinAdActivity. The
 * finished field lets only the first close through and makes onDestroy skip detaching. Permission
 * results handed in by the host are relayed to the viewer's video listener.
 */
package com.tellalin.sdk.ads.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.ad.card.AdViewer;
import com.tellalin.sdk.ad.card.ImageCardViewer;
import com.tellalin.sdk.ad.card.InterstitialViewer;
import com.tellalin.sdk.ad.card.PlaybackListener;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.verification.OmidManager;

public class MraidAdFragment extends Fragment implements PlaybackListener {

    private TellalinMRAIDViewLayout mraidLayout;
    private AdViewer adController;
    private boolean isStartCard, isCardType;
    private boolean finished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();

        // Both flags read as false when absent, which selects the interstitial path.
        isStartCard = arguments.getBoolean("is_card_type_start");
        isCardType = arguments.getBoolean("is_mraid_ad_type_card");

        AdCampaign adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        AdConfig adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
        AdNetworkInfo networkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
        // Runs on every onCreateView call, before the viewer is built.
        MoatTrackerManager.getInstance().createTracker(adCampaign);

        if (isCardType) {
            // The card viewer gets 1 for a start card and 2 for an end card; isStartCard plays no
            // part for interstitials.
            adController = new ImageCardViewer(activity,
                    isStartCard ? 1 : 2,
                    this, adCampaign, networkInfo, adConfig);
        } else {
            adController = new InterstitialViewer(activity, this, adCampaign, networkInfo, adConfig);
        }
        // Both viewer types must return a TellalinMRAIDViewLayout, because onContentPrepared later
        // calls getImgViewReplay on it.
        mraidLayout = (TellalinMRAIDViewLayout) adController.createView();

        return mraidLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null)
            return;

        // Only end cards release the orientation lock; interstitials and start cards keep the
        // activity's requested orientation.
        if (isCardType && !isStartCard) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        adController.loadContent();
    }

    @Override
    public void onAdClosed(boolean finished) {
        if (getActivity() == null)
            return;

        // Only the first close is reported; later calls return here.
        if (this.finished) {
            return;
        }

        // For example, an end card reports END_CARD with the given finished value, and a non-card
        // reports TELLALIN whatever isStartCard holds.
        if (isCardType) {
            if (isStartCard) {
                ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_START_CARD, finished);
            } else {
                ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_END_CARD, finished);
            }
        } else {
            ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_TELLALIN, finished);
        }

        this.finished = true;
    }

    @Override
    public void onContentPrepared() {
        if (getActivity() == null)
            return;

        if (isCardType) {
            // The replay listener is attached only once end-card content is ready, so a replay tap
            // before that does nothing here.
            if (!isStartCard) {
                ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_END_CARD);

                mraidLayout.getImgViewReplay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Verification is switched off on the OmidManager before the click reaches
                        // the viewer.
                        OmidManager.getInstance().setEnabled(false);
                        adController.onViewClicked(v);
                    }
                });
            } else {
                ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_START_CARD);
            }
        } else {
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);
        }
    }

    public void forwardPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A call made before the viewer exists, or while it has no video listener, is simply
        // dropped.
        if (adController != null && adController.getVideoListener() != null) {
            adController.getVideoListener().onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFinish() {
        if (getActivity() == null)
            return;

        // Only an interstitial viewer triggers the reward report; card viewers end without it.
        if (adController instanceof InterstitialViewer) {
            ((TellalinAdActivity) getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
        }
    }

    public void releaseController() {
        adController.onViewDetached();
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
    public void onDestroy() {
        // Once a close has been reported, the viewer is left alone here; releaseController
        // detaches regardless of finished.
        if (adController != null && !finished) {
            adController.onViewDetached();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Control hiding applies only to card viewers; an interstitial keeps its controls through
        // pause and resume.
        if (adController instanceof ImageCardViewer) {
            adController.hideControls();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adController instanceof ImageCardViewer) {
            adController.showControls();
        }
    }
}
