/*
 * Overlays the out-stream ad player on a web page inside a given WebView, at the spot that the
 * page's script reports. bind creates an OsvadAgent with a container callback, and setup then
 * calls initialize on it, so bind has to come first. When the agent reports its script done
 * through release, agentReady is set, the agent is sized, the player is added to the WebView and
 * the ad delegate is notified. Each setBounds report converts page coordinates to pixels and, on
 * the UI thread, moves the player there and resizes the agent. destroyPlayer also tears down the
 * agent's WebView.
 */
package com.tellalin.sdk.ads.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.osvad.OsvadAgent;
import com.tellalin.sdk.osvad.OsvadContainer;
import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;
import com.tellalin.sdk.utils.StringUtils;

public class WebViewAdFragment extends OutStreamAdFragment {

    private Context context;
    private OsvadAgent agent;
    private boolean agentReady = false;

    @Override
    public void destroyPlayer() {
        super.destroyPlayer();
        // Blanks the page, detaches both clients and pauses the WebView. destroy is called only
        // above KITKAT, that is API 20 and up.
        if (agent != null && agent.getWebView() != null) {
            agent.getWebView().clearHistory();
            agent.getWebView().setWebChromeClient(null);
            agent.getWebView().setWebViewClient(null);
            agent.getWebView().loadUrl("about:blank");
            agent.getWebView().onPause();
            agent.getWebView().removeAllViews();
            agent.getWebView().destroyDrawingCache();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                agent.getWebView().destroy();
            }
        }

    }

    @SuppressWarnings("deprecation")
    private void playInRect(final Rect rect) {
        // Bounds that arrive before the agent's script is ready are logged and ignored.
        if (!agentReady) {
            Logger.e("cannot play video as agent is not ready!");
            return;
        }

        if (playerLayout != null) {
            // The player is never shorter than 300 px. A 200 px tall rect gets a 300 px layout at
            // the same left and top, while a 450 px rect keeps its height.
            if (rect.height() > 300) {
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top);
                playerLayout.setLayoutParams(layoutParams);
            } else {
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(rect.width(), 300, rect.left, rect.top);
                playerLayout.setLayoutParams(layoutParams);
            }

            // Start or scroll-pause decisions are made only while the play button's state is 1;
            // other states leave playback as it is.
            int currentState = adLayout.getScreenLayout().getOSPlayButton().getState();

            if (currentState == 1) {
                if (isPlayerVisible() && !hasStarted) {
                    hasStarted = true;
                    ((InterstitialVideoView) adLayout.getTellalinVideoView()).start();
                } else if (!isPlayerVisible()) {
                    playerLayout.isPausedDuetoScroll = true;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void applyScale(float scale) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The shorter screen side is used as the width in either orientation. For example,
        // 1080x1920 at scale 2.0 gives the agent 540 by 150.
        final int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        final float videoWidth = screenWidth / scale;
        final float videoHeight = 300.0F / scale;
        agent.setSize(videoWidth, videoHeight);
    }

    public void setup(Activity context) {
        this.context = context;

        agent.initialize();
    }

    @SuppressWarnings("deprecation")
    public void bind(final Activity activity, WebView webView) {
        context = activity;
        // The agent is created with the current logging setting from Logger.
        agent = new OsvadAgent(activity, webView, new OsvadContainer() {
            @Override
            public void setVisible(boolean visible) {
                Logger.i("is osvad agent visible on web page: " + visible);
            }

            @Override
            public void release() {
                Logger.i("osvad script init done!");
                // The flag is set before the UI work is posted, so later setBounds calls can reach
                // playInRect.
                agentReady = true;
                StringUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyScale(agent.getWebView().getScale());
                        addPlayerLayout();
                        // The ready notification goes out only when adConfig is set.
                        if (adConfig != null) {
                            AdManager.getInstance().getDelegateHelper().notifyAdReady(adConfig, networkInfo);
                        }
                    }
                }, (Activity) context);
            }

            @Override
            public void setBounds(int posX, int posY, int width, int height, final float scale) {
                Logger.i("WV Resized:  posX " + posX + " posY " + posY + " width " + width + " height " + height);
                // Page coordinates are multiplied by the WebView scale to get pixels; posX 10 at
                // scale 2.0 becomes 20.
                final Rect rect = new Rect((int) (posX * scale),
                        (int) (posY * scale),
                        (int) ((posX + width) * scale),
                        (int) ((posY + height) * scale));
                Logger.i("WV Resized:after scaling " + rect);
                StringUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playInRect(rect);
                        applyScale(scale);
                    }
                }, activity);
            }
        }, Logger.getShouldLog());

    }

    public void addPlayerLayout() {
        // The first call creates the player and adds it to the WebView; later calls only ask the
        // agent to refresh.
        if (playerLayout == null) {
            playerLayout = new TellalinOutStreamAdPlayerLayout(context, WebViewAdFragment.this);
            playerLayout.setBackgroundColor(Color.BLACK);
            playerLayout.setId(1012);
            RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
            playerLayout.setLayoutParams(listParams);
            // The player is added straight into the WebView. playInRect later replaces these
            // params with AbsoluteLayout params at the reported position.
            agent.getWebView().addView(playerLayout);
        } else {
            agent.refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adLayout.setLayoutParams(adLayoutParams);
        // playerLayout must already exist here, which means the agent's ready callback has already
        // run. Playback itself is started from playInRect.
        playerLayout.setScrollListener();
    }
}
