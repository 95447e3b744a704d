// Stand-in for the Fyber Marketplace (Inneractive) SDK: playback events of a video creative.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int totalDurationSeconds, int positionSeconds);
    void onCompleted();
    void onPlayerError();
}
