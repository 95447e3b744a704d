package com.tellalin.sdk.osvad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalin.sdk.debugging.Logger;

/**
 * Finds the out-stream ad slot in a publisher's web page and reports it to an OsvadContainer. The
 * slot is the element with the attribute data-tellalin-osvad (or the id tellalin-osvad); the
 * agent's script reports its page bounds and keeps the size the player needs reserved on it.
 */
public class OsvadAgent {

    private static final String BRIDGE = "TellalinOsvad";

    private static final String SCRIPT = "(function(){var a=window." + BRIDGE + ";if(!a)return;"
            + "var s=document.querySelector('[data-tellalin-osvad]')||document.getElementById('tellalin-osvad');"
            + "a.onVisible(!!s);if(!s)return;"
            + "function r(){var b=s.getBoundingClientRect();a.onBounds(Math.round(b.left+window.pageXOffset),"
            + "Math.round(b.top+window.pageYOffset),Math.round(b.width),Math.round(b.height));}"
            + "window.__osvadSize=function(w,h){w=Math.round(w)+'px';h=Math.round(h)+'px';"
            + "if(s.style.width==w&&s.style.height==h)return;s.style.width=w;s.style.height=h;r();};"
            + "window.__osvadRefresh=r;window.addEventListener('resize',r);a.onInit();r();})();";

    private final Activity activity;
    private final WebView webView;
    private final OsvadContainer container;
    private final boolean debug;

    public OsvadAgent(Activity activity, WebView webView, OsvadContainer container, boolean debug) {
        this.activity = activity;
        this.webView = webView;
        this.container = container;
        this.debug = debug;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Reloads the page that the web view has loaded, since a page sees an added bridge only once it
     * loads again, and starts the slot script each time a page has loaded.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                evaluate(SCRIPT);
            }
        });
        webView.reload();
    }

    /** Reserves width x height page pixels on the slot. */
    public void setSize(float width, float height) {
        evaluate("window.__osvadSize&&window.__osvadSize(" + width + "," + height + ");");
    }

    /** Asks the script to report the slot bounds again. */
    public void refresh() {
        evaluate("window.__osvadRefresh&&window.__osvadRefresh();");
    }

    private void evaluate(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    private class Bridge {

        @JavascriptInterface
        public void onVisible(boolean visible) {
            container.setVisible(visible);
        }

        @JavascriptInterface
        public void onInit() {
            container.release();
        }

        @JavascriptInterface
        public void onBounds(final int x, final int y, final int width, final int height) {
            if (debug) Logger.d("osvad slot at " + x + "," + y + " size " + width + "x" + height);
            // the scale is read on the UI thread, where the web view lives
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.setBounds(x, y, width, height, webView.getScale());
                }
            });
        }
    }
}
