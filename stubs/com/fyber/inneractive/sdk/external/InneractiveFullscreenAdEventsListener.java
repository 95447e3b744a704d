// Stand-in for the Fyber Marketplace (Inneractive) SDK: events of a full-screen unit.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListener {
    void onAdImpression(InneractiveAdSpot adSpot);
    void onAdClicked(InneractiveAdSpot adSpot);
    void onAdWillOpenExternalApp(InneractiveAdSpot adSpot);
    void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error);
    void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot);
    void onAdDismissed(InneractiveAdSpot adSpot);
}
