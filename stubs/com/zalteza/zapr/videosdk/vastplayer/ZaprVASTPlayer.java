package com.zalteza.zapr.videosdk.vastplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.inappbrowser.InAppBrowserDialog;

import com.zalteza.zapr.videosdk.vastplayer.parser.VastModel;
import com.zalteza.zapr.videosdk.vastplayer.parser.VastXmlParser;
import com.zalteza.zapr.videosdk.vastplayer.util.VastDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Stand-in for the Zapr VAST video player (vendor SDK, not available). play() "plays" the ad's
 * media on a background thread: it reads the media file (a local path or a URL) through, shows a
 * plain full-screen view, reports playing, start, the quartiles and completion to its listener as
 * they fall over the VAST Duration, fires the VAST impression and tracking URLs for those events,
 * and closes the view when the video has ended. A tap on the view reports onClick and opens the
 * VAST's ClickThrough, in the in-app browser when useInAppBrowser is on, else with a VIEW intent.
 * Media that cannot be read is reported as playback error 7.
 */
public class ZaprVASTPlayer {

    public interface PlayerListener {
        void onClick();

        void onError(int errorCode);

        void onStart();

        void onFirstQuartile();

        void onMidpoint();

        void onThirdQuartile();

        void onComplete();

        void onPlaying();

        void onClose();
    }

    private final Context context;
    private final PlayerListener listener;
    private volatile boolean destroyed;
    private boolean audioEnabled = true;
    private boolean rewarded;
    private int skipDelay;
    private int rewardDelay;
    private boolean displayClose;
    private int skipOffset;
    private boolean useInAppBrowser = true;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Dialog screen;

    public ZaprVASTPlayer(Context context, PlayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setSkipDelay(int skipDelay) {
        this.skipDelay = skipDelay;
    }

    public void setRewardDelay(int rewardDelay) {
        this.rewardDelay = rewardDelay;
    }

    public void setDisplayClose(boolean displayClose) {
        this.displayClose = displayClose;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setUseInAppBrowser(boolean useInAppBrowser) {
        this.useInAppBrowser = useInAppBrowser;
    }

    /** Called by the host once it has been told that playback is on screen. */
    public void onPlaying() {
    }

    public void destroy() {
        destroyed = true;
        close();
    }

    public void play(final String vastXml, final String mediaUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VastXmlParser parser = new VastXmlParser(new VastDownloader(context));
                int result = parser.parse(vastXml);
                if (result != 0) {
                    listener.onError(result);
                    return;
                }
                VastModel model = parser.getModel();
                long length = 0;
                try (InputStream in = open(mediaUrl != null ? mediaUrl : model.getMediaFileUrl())) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        length += n;
                    }
                } catch (Exception e) {
                    length = 0;
                }
                if (length == 0) {
                    listener.onError(7);
                    return;
                }
                String[] events = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};
                show(model.getClickThrough());
                listener.onPlaying();
                ping(model.getImpressions());
                for (String event : events) {
                    if (!event.equals("start")) {
                        try {
                            Thread.sleep(model.getDurationMillis() / 4);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (destroyed) {
                        return;
                    }
                    switch (event) {
                        case "start": listener.onStart(); break;
                        case "firstQuartile": listener.onFirstQuartile(); break;
                        case "midpoint": listener.onMidpoint(); break;
                        case "thirdQuartile": listener.onThirdQuartile(); break;
                        default: listener.onComplete(); break;
                    }
                    ping(model.getTrackingUrls(event));
                }
                close();
                listener.onClose();
            }
        }).start();
    }

    private void show(final String clickThrough) {
        main.post(new Runnable() {
            @Override
            public void run() {
                View video = new View(context);
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick();
                        if (clickThrough == null) {
                            return;
                        }
                        if (useInAppBrowser) {
                            new InAppBrowserDialog(context, null).loadUrl(clickThrough);
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
                screen = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                screen.setContentView(video);
                screen.show();
            }
        });
    }

    private void close() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (screen != null) {
                    screen.dismiss();
                }
            }
        });
    }

    private static InputStream open(String media) throws Exception {
        if (media.startsWith("http://") || media.startsWith("https://")) {
            return new URL(media).openStream();
        }
        return new FileInputStream(new File(media.startsWith("file://") ? media.substring(7) : media));
    }

    private static void ping(List<String> urls) {
        for (String url : urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception ignored) {
                // a failed tracking ping does not stop playback
            }
        }
    }
}
