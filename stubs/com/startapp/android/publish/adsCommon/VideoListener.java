// Stand-in for the StartApp (Start.io) SDK: told when a rewarded video has played to its end.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
