package in.co.cc.nsdk.network.observers;

/**
 * Marker for every callback the SDK hands a reply to.
 */
public interface BaseObserver {
}
