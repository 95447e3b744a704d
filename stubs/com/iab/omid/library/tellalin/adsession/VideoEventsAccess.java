// Stand-in for the IAB Open Measurement SDK: session checks shared with the video events.
package com.iab.omid.library.tellalin.adsession;

public final class VideoEventsAccess {
    private VideoEventsAccess() {
    }

    public static void claim(AdSession session) {
        if (session.configuration.videoEventsOwner != Owner.NATIVE) throw new IllegalStateException("Video events are not owned by native");
        if (session.hasVideoEvents) throw new IllegalStateException("VideoEvents already exists for AdSession");
        if (session.finished) throw new IllegalStateException("AdSession is finished");
        session.hasVideoEvents = true;
    }

    public static void checkActive(AdSession session) {
        if (!session.started) throw new IllegalStateException("AdSession is not started");
        if (session.finished) throw new IllegalStateException("AdSession is finished");
    }
}
