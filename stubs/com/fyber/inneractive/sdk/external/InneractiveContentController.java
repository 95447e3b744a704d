// Stand-in for the Fyber Marketplace (Inneractive) SDK: a content controller added to a full-screen unit, with its listener.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveContentController<T> {
    private T eventsListener;

    public void setEventsListener(T listener) { eventsListener = listener; }
    public T getEventsListener() { return eventsListener; }
}
