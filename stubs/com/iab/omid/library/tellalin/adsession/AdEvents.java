// Stand-in for the IAB Open Measurement SDK: session-level ad events (the impression).
package com.iab.omid.library.tellalin.adsession;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        if (session.hasAdEvents) throw new IllegalStateException("AdEvents already exists for AdSession");
        if (session.finished) throw new IllegalStateException("AdSession is finished");
        session.hasAdEvents = true;
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (session.finished) throw new IllegalStateException("AdSession is finished");
        if (!session.started) throw new IllegalStateException("AdSession is not started");
        if (session.configuration.impressionOwner != Owner.NATIVE) throw new IllegalStateException("Impression is not owned by native");
        if (session.impressionSent) throw new IllegalStateException("Impression event can only be sent once");
        session.impressionSent = true;
    }
}
