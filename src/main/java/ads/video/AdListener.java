package ads.video;

import lib.ads.sdk.video.vast.VastAd;

/**
 * Callback listener for ad lifecycle events.
 */
public interface AdListener {

    /**
     * Ad creative related content has been loaded.
     *
     * @param ad ad object received from the server
     */
    public void onAdLoaded(VastAd ad);

    /**
     * The ad server's response has been parsed into an ad.
     *
     * @param ad ad object received from the server
     */
    void onAdResponseReceived(VastAd ad);

    /**
     * Ad creative related content has been shown.
     */
    void onAdShown();

    /**
     * Callback when the ad could not be loaded or shown.
     * @param ad ad object received from the server
     * @param reason reason that relates to the failure
     */
    void onAdFailed(VastAd ad, String reason);

    /**
     * Ad has been closed.
     */
    void onAdClosed();

    /**
     * Ad has been clicked.
     */
    void onAdClicked();

    /**
     * Called when an ad error occurs.
     *
     * @param errorCode        code of the error
     * @param errorDescription description of the error found.
     */
    void onAdError(final int errorCode, final String errorDescription);

    /**
     * Ad has been completed.
     */
    void onAdCompleted();
}
