/*
 * Callback pair for reporting integer progress and signalling completion of some work.
 */
package app.inappbrowser;

public interface StatusListener {
    void onComplete();

    void onProgress(int progress);
}
