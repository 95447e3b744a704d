package in.co.cc.nsdk.acquisition;

/**
 * Told by ManageAcquisition when the install referrer has been received.
 */
public interface AcquisitionListener {
    /**
     * Called once the install referrer is available.
     */
    void installTracking();
}
