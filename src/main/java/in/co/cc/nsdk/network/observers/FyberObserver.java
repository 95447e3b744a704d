package in.co.cc.nsdk.network.observers;

/**
 * Observer the game passes to show the offerwall; the offerwall never calls it back.
 */
public interface FyberObserver extends BaseObserver {
}
