/*
 * Ad format names; constants are lowercase, so name() returns exactly those strings.
 */
package app.inappbrowser;

public enum AdType {
    banner,
    richmedia,
    video,
    interstitial,
    rewardedvideo
}
