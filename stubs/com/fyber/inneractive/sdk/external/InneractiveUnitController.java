// Stand-in for the Fyber Marketplace (Inneractive) SDK: how a spot's ad is consumed (a view or full screen).
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    InneractiveAdSpot spot;

    public InneractiveAdSpot getAdSpot() { return spot; }

    /** A failure while the ad is displayed. */
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
