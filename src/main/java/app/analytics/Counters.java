/*
 * Holds a count, first and last times, and a state, all zero when constructed.
 */
package app.analytics;

class Counters {
    public int eventCount;
    public long firstTime;
    public long lastTime;
    public int state;

    public Counters() {
        eventCount = 0;
        firstTime = 0;
        lastTime = 0;
        state = 0;
    }
}
