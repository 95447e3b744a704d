/*
 * Runs timed gesture challenges over a container view, using a gesture library plus GIF and audio
 * files that a downloaded zip places under the cache directory, and entries that JSON passed to
 * initialize supplies, keyed by start time. Callers set the listener and container, run
 * loadLibrary so the files exist, then call initialize before feeding times to checkGesture. A
 * matching entry becomes active, starts a countdown and adds a layout holding a WebView that shows
 * the gesture's GIF, with a GestureOverlayView on top. Drawn gestures are scored against the
 * library and reported through the callback and optional tracker URLs, and stopGesture tears down
 * the views, timer and audio.
 */
package com.tellalin.sdk.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.net.AssetDownloadRequest;
import com.tellalin.sdk.net.TrackingRequest;
import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.ValidationUtils;
import com.tellalin.sdk.utils.ZipExtractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class GestureManager {

    /**
     * Entries not yet triggered, keyed by start time in the same units as checkGesture's time;
     * findEntry removes each one as it fires.
     */
    private Hashtable<Long, GestureEntry> entries;
    /**
     * Entries that have already run, filled by stopGesture; created alongside entries only when
     * the data has a "gt" object.
     */
    private Hashtable<Long, GestureEntry> pendingEntries;

    /**
     * The entry currently on screen; non-null exactly while isActive returns true.
     */
    private GestureEntry activeEntry;

    private GestureLibrary library;

    private ViewGroup parent;

    private GestureCallback listener;

    private RelativeLayout gestureLayout;
    private WebView webView;

    /**
     * Holds either the entry's countdown or, after a result, the one-second delay before teardown.
     */
    private android.os.CountDownTimer timer;

    private String sessionId;

    private MediaPlayer mediaPlayer;

    public interface GestureCallback {
        void onInitialized();

        void onListening();

        void onSuccess(String gestureName);

        void onFailure(String gestureName);

        void onReset();

        void onError(String error);
    }

    /**
     * result stays -1 until showResult stores 0 for failure or 1 for success.
     */
    private class GestureEntry {
        long time;
        long timeout;
        String gestureName;
        String successTracker;
        String failureTracker;
        int result = -1;
    }

    /**
     * Interception is enabled so the touches of a performed gesture are not also delivered to
     * views underneath, and the multiple stroke type lets one gesture span several strokes.
     */
    private GestureOverlayView createGestureOverlay(Context context, GestureOverlayView.OnGesturePerformedListener
            listener) {
        GestureOverlayView view = new GestureOverlayView(context);
        view.setEventsInterceptionEnabled(true);
        view.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        view.setOrientation(GestureOverlayView.ORIENTATION_VERTICAL);
        view.addOnGesturePerformedListener(listener);
        return view;
    }

    private WebView createWebView(Context context) {
        // The transparent background lets the parent content show around the GIF.
        WebView webView = new WebView(context);
        webView.setFocusableInTouchMode(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        return webView;
    }

    private Hashtable<Long, GestureEntry> parseEntries(JSONObject jsonObject) {
        Hashtable<Long, GestureEntry> result = new Hashtable<Long, GestureEntry>();
        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject item = jsonObject.optJSONObject(key);
            if (item != null) {
                GestureEntry entry = new GestureEntry();
                // Keys must be numeric start times; a non-numeric key throws here, which
                // initialize catches and reports through onError.
                entry.time = Long.parseLong(key);
                entry.gestureName = item.optString("atp");
                item.optString("msg");
                // The timeout defaults to 5000 when "tmot" is missing.
                entry.timeout = item.optLong("tmot", 5000);
                entry.successTracker = item.optString("success_tracker");
                entry.failureTracker = item.optString("failure_tracker");
                result.put(entry.time, entry);
            }
        }

        return result;
    }

    /**
     * 0 shows the failure image and fires onFailure and the failure tracker, 1 does the same with
     * the success versions, and any other value only records the result and schedules teardown.
     */
    private void showResult(int success) {

        if (activeEntry == null) {
            return;
        }

        String tracker = null;

        String gesturePath = webView.getContext().getCacheDir() + "/pkt_gestures";
        activeEntry.result = success;

        if (success == 0) {
            loadGestureImage(webView, gesturePath + "/gestures_data/wrong.gif");
            tracker = activeEntry.failureTracker;
            listener.onFailure(activeEntry.gestureName);
        } else if (success == 1) {
            loadGestureImage(webView, gesturePath + "/gestures_data/banana.gif");
            tracker = activeEntry.successTracker;
            listener.onSuccess(activeEntry.gestureName);
        }

        if (StringUtils.isNotEmpty(tracker)) {
            new TrackingRequest(webView.getContext(), tracker, sessionId).send();
        }

        // Cancelling the entry countdown keeps its onTick from calling showResult again every 100
        // ms; the replacement timer leaves the result image up for one second before stopGesture
        // runs.
        timer.cancel();

        timer = new android.os.CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                stopGesture();
            }
        };

        timer.start();
    }

    private void handleGesture(Gesture gesture) {

        if (activeEntry == null) {
            Logger.e("no active gesture, failed to process!");
        } else {
            // Only the top prediction counts, and only above a score of 1.0; weaker or empty
            // results leave the challenge running, so the user can draw again until the timeout.
            ArrayList<Prediction> predictions = library.recognize(gesture);
            if (predictions.size() > 0 && predictions.get(0).score > 1.0) {
                String gesture_name = predictions.get(0).name;
                // The name comparison ignores case.
                int result = activeEntry.gestureName.equalsIgnoreCase(gesture_name) ? 1 : 0;
                showResult(result);
            }
        }
    }

    private void releaseWebView(WebView webView) {

        if (webView != null) {
            webView.clearHistory();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            // destroy is only called on API levels above KitKat.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                webView.destroy();
            }
            // Each WebView passed in is released this way, not only the first one created.
            this.webView = null;
        }

    }

    private void loadGestureImage(WebView webView, String path) {
        // The path is HTML-encoded before being placed in the src attribute, and the table centers
        // the image both ways.
        String html = "<html><body>" +
                "    <table width='100%' height='100%'>" +
                "        <tr>" +
                "            <td align='center' valign='center'>" +
                "                <img src='" + TextUtils.htmlEncode(path) + "'>" +
                "            </td>" +
                "        </tr>" +
                "    </table>" +
                "</body></html>";

        webView.loadDataWithBaseURL("file:///", html, "text/html", null, null);
    }

    private void startTimer(GestureEntry entry) {

        // Example: a timeout of 5000 becomes 7000 in findEntry; the timer ticks every 100 ms, and
        // once 1000 ms or less remain with no result it reports failure, which swaps this timer
        // for the one-second teardown timer.
        timer = new android.os.CountDownTimer(entry.timeout, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= 1000) {
                    showResult(0);
                }
            }

            @Override
            public void onFinish() {
                stopGesture();
            }
        };

        timer.start();
    }

    /**
     * Returns the entry whose window runs from its key up to key plus timeout plus 2000. Example:
     * key 10000 with timeout 5000 matches times 10000 through 16999; the entry is removed so it
     * fires only once, and its timeout is widened to 7000 for startTimer. Hashtable order is
     * unspecified, so when windows overlap either entry may match.
     */
    private GestureEntry findEntry(long time) {

        if (entries != null && entries.size() >= 1) {
            Enumeration<Long> enumeration = entries.keys();
            while (enumeration.hasMoreElements()) {
                long next = enumeration.nextElement();

                GestureEntry entry = entries.get(next);
                long gestureTime = entry.timeout + 2000;
                if (time >= next && time < (next + gestureTime)) {
                    entry.timeout = gestureTime;
                    entries.remove(next);
                    return entry;
                }
            }
        }

        return null;
    }

    private void stopGesture() {

        if (activeEntry != null) {
            pendingEntries.put(activeEntry.time, activeEntry);
            activeEntry = null;
        }

        // onReset fires even when no entry was active, so the listener must be set by now.
        listener.onReset();

        cancelTimer();
        removeGestureListener();

        // reset media player
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void attachGestureListener(GestureEntry entry) {

        // Only one overlay layout exists at a time; a second call before removeGestureListener is
        // ignored.
        if (gestureLayout != null) {
            Logger.i("attachGestureListenerWithItem: listener is already added!");
            return;
        }

        if (parent == null || parent.getContext() == null) {
            Logger.e("attachGestureListenerWithItem: parent or context not available!");
            return;
        }

        gestureLayout = new RelativeLayout(parent.getContext());
        parent.addView(gestureLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        if (webView == null) {
            webView = createWebView(parent.getContext());
            gestureLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        String gesturePath = webView.getContext().getCacheDir() + "/pkt_gestures";
        // The GIF shown is named after the entry's gesture name inside gestures_data.
        loadGestureImage(webView, gesturePath + "/gestures_data/" + entry.gestureName + ".gif");

        // Added after the WebView, the overlay sits on top and receives the touches.
        GestureOverlayView view = createGestureOverlay(parent.getContext(),
                new GestureOverlayView.OnGesturePerformedListener() {
                    @Override
                    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                        handleGesture(gesture);
                    }
                });

        gestureLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        try {

            // Any player left from an earlier gesture is released before a new one is created.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(gesturePath + "/gestures_data/bg_humm.mp3");
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void removeGestureListener() {

        if (gestureLayout == null) {
            Logger.i("removeGestureListener: listener is not added!");
            return;
        }

        if (parent == null) {
            Logger.i("removeGestureListener: parent is not available!");
            return;
        }

        // The WebView is detached and released before the layout is removed, and a later attach
        // builds a fresh one.
        gestureLayout.removeView(webView);
        releaseWebView(webView);
        webView = null;
        parent.removeView(gestureLayout);
        gestureLayout = null;
    }


    /**
     * Meant to be called repeatedly with the current time; only a time inside an untriggered
     * entry's window does anything, and a new match first ends any active gesture so one overlay
     * is shown at a time.
     */
    public void checkGesture(long time) {
        GestureEntry entry = findEntry(time);
        if (entry != null) {

            if (activeEntry != null) {
                stopGesture();
            }

            if (listener != null) {
                Logger.i("IMMERSIONlistening for gesture: " + entry.gestureName);
                listener.onListening();
            }

            activeEntry = entry;
            startTimer(activeEntry);
            attachGestureListener(activeEntry);
        }
    }

    /**
     * Downloads the zip and extracts it into cache/pkt_gestures, where initialize,
     * attachGestureListener and showResult expect the gestures_data files; a download failure is
     * only logged.
     */
    public void loadLibrary(final Context context, String url) {

        final String cacheDir = context.getCacheDir() + "/pkt_gestures";
        final String filename = "pkt_gestures_data.zip";

        // initiate download request
        AssetDownloadRequest request
                = new AssetDownloadRequest(context, url, filename, "",
                new AssetDownloadRequest.AssetDownloadListener() {
                    @Override
                    public void onProgress(double v) {

                    }

                    @Override
                    public void onFailure(Object o) {
                        logFailure((String) o);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        extractArchive((String) o);
                    }

                    public void logFailure(String o) {
                        Logger.e("failed to initialize library!");
                    }

                    public void extractArchive(String assetPath) {

                        // extract archive
                        ZipExtractor zipExtractor = new ZipExtractor(assetPath, cacheDir);
                        try {

                            // The fetch time is stored only after unzip succeeds.
                            zipExtractor.unzip();

                            // save last updated info
                            Store immersionStorage = Store.getInstance(context);
                            immersionStorage.setLastGestureFetched(System.currentTimeMillis());

                        } catch (Exception ex) {
                            Logger.printStackTrace("failed to load gesture library!", ex);
                        }

                        // cleanup
                        AssetFileUtils.deleteFile(assetPath);
                    }
                });

        request.execute();
    }

    public void initialize(Context context, String immersionData, String sessionId) {
        // Reuses a library that already loads; otherwise opens the gesture file extracted by
        // loadLibrary and reports onError and stops when it is absent or unreadable.
        if (library == null || !library.load()) {

            try {
                String fullAssetPath = context.getCacheDir() + "/pkt_gestures";
                library = GestureLibraries.fromFile(fullAssetPath + "/gestures_data/gestures");
                if (!library.load()) {
                    this.listener.onError("gesture library in not loaded, failed to init gestures!");
                    return;
                }
            } catch (Exception e) {
                Logger.printStackTrace("failed to load gesture library!", e);
                this.listener.onError("Failed to init gestures!");
                return;
            }
        }

        // When ValidationUtils.isValid rejects the data, no callback fires and sessionId stays
        // unchanged.
        if (ValidationUtils.isValid(immersionData)) {

            try {

                JSONObject rootObject = new JSONObject(immersionData);

                JSONObject gesturesObj = rootObject.optJSONObject("gt");

                // Without a "gt" object, entries and pendingEntries keep their earlier values, yet
                // onInitialized is still called.
                if (gesturesObj != null) {
                    entries = parseEntries(gesturesObj);
                    pendingEntries = new Hashtable<Long, GestureEntry>();
                }

                this.sessionId = sessionId;

                listener.onInitialized();

            } catch (Throwable ex) {
                Logger.printStackTrace(ex);
                listener.onError("failed to initialize gestures!");
            }
        }
    }

    /**
     * Must be set before a gesture is attached; the overlay layout is added to and later removed
     * from this view.
     */
    public void setContainer(ViewGroup parent) {
        this.parent = parent;
    }

    public void setListener(GestureCallback listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return activeEntry != null;
    }
}
