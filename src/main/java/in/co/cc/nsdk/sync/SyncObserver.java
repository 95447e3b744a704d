package in.co.cc.nsdk.sync;

/**
 * Gets a sync's progress as key/value updates and its final status.
 */
public interface SyncObserver {
    void syncComplete(SyncTask.SyncCompleteStatus status);

    void syncUpdate(String key, String value);
}
