// Stand-in for the Fyber Marketplace (Inneractive) SDK: events of a banner (ad view) unit.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {
    void onAdImpression(InneractiveAdSpot adSpot);
    void onAdClicked(InneractiveAdSpot adSpot);
    void onAdWillOpenExternalApp(InneractiveAdSpot adSpot);
    void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot);
    void onAdExpanded(InneractiveAdSpot adSpot);
    void onAdCollapsed(InneractiveAdSpot adSpot);
    void onAdResized(InneractiveAdSpot adSpot);
    void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error);
}
