// Stand-in for the IAB Open Measurement SDK: video playback events of a native video session.
package com.iab.omid.library.tellalin.adsession.video;

import com.iab.omid.library.tellalin.adsession.AdSession;
import com.iab.omid.library.tellalin.adsession.VideoEventsAccess;

public final class VideoEvents {
    private final AdSession session;

    private VideoEvents(AdSession session) {
        this.session = session;
    }

    public static VideoEvents createVideoEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        VideoEventsAccess.claim(session);
        return new VideoEvents(session);
    }

    /**
     * Events are only checked here and go nowhere; the real SDK passes each to the measurement
     * service.
     */
    private void check() {
        VideoEventsAccess.checkActive(session);
    }

    public void loaded(VastProperties properties) {
        if (properties == null) throw new IllegalArgumentException("VastProperties is null");
        check();
    }

    public void start(float duration, float volume) {
        if (duration <= 0) throw new IllegalArgumentException("Invalid Video duration");
        if (volume < 0 || volume > 1) throw new IllegalArgumentException("Invalid Video volume");
        check();
    }

    public void firstQuartile() {
        check();
    }

    public void midpoint() {
        check();
    }

    public void thirdQuartile() {
        check();
    }

    public void complete() {
        check();
    }

    public void pause() {
        check();
    }

    public void resume() {
        check();
    }

    public void bufferStart() {
        check();
    }

    public void bufferFinish() {
        check();
    }

    public void skipped() {
        check();
    }

    public void volumeChange(float volume) {
        if (volume < 0 || volume > 1) throw new IllegalArgumentException("Invalid Video volume");
        check();
    }

    public void playerStateChange(PlayerState state) {
        if (state == null) throw new IllegalArgumentException("PlayerState is null");
        check();
    }

    public void adUserInteraction(InteractionType type) {
        if (type == null) throw new IllegalArgumentException("InteractionType is null");
        check();
    }
}
