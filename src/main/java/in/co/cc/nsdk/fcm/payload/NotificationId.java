package in.co.cc.nsdk.fcm.payload;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new notification id for each notification posted in this process.
 */
public class NotificationId {

    /**
     * Starts again from 0 in every process, so ids repeat after a restart.
     */
    private static final AtomicInteger c = new AtomicInteger(0);

    public static int getID() {
        return c.incrementAndGet();
    }
}
