/*
 * Wraps a platform WebView so it can show ad or feedback pages: configure sets it up before
 * content loads, and release tears it down when the view is no longer needed. configure first
 * applies the campaign's scroll, zoom, JavaScript-window and media-gesture flags. It then applies
 * fixed settings for JavaScript, DOM storage, caching, geolocation and content access, and starts
 * cookie syncing on platforms below API 27. release reverses this: it detaches clients, stops
 * syncing, blanks and pauses the page, and destroys the WebView on API 20 and above, after which
 * the instance cannot be used again.
 */
package com.tellalin.sdk.userinterface.view.layout.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.io.Serializable;

public class AdWebView extends WebView implements Serializable {

  private static final long serialVersionUID = 14L;

  public AdWebView(Context context) {
    super(context);
  }

  /**
   * Detaching both clients first stops page callbacks from reaching their listeners during
   * teardown, and loading about:blank halts whatever the page was running before it is paused.
   */
  public void release() {
    clearHistory();

    setWebChromeClient(null);
    setWebViewClient(null);

    if (Build.VERSION.SDK_INT < 27) {
      CookieSyncManager.getInstance().stopSync();
    }
    loadUrl("about:blank");
    onPause();
    removeAllViews();

    destroyDrawingCache();

    if (Build.VERSION.SDK_INT < 27) {
      CookieSyncManager.getInstance().stopSync();
    }
    // destroy runs only above API 19, so on older platforms the view ends up paused and blanked
    // but still alive.
    if (Build.VERSION.SDK_INT > 19) {
      destroy();
    }
  }

  /**
   * Campaign settings sit inside the try block, so a failure there is logged and the fixed
   * settings below are still applied.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public void configure(Context context, AdCampaign adCampaign) {
    try {
      // Remote debugging is turned on only when the host app's manifest marks it debuggable; the
      // setting is static and applies to every WebView in the process.
      if (Build.VERSION.SDK_INT >= 19 && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        setWebContentsDebuggingEnabled(true);
      }
      // With a null campaign, scrolling, zoom, JavaScript window opening and the media gesture
      // requirement keep platform defaults.
      if (adCampaign != null) {
        setScrollContainer(adCampaign.isCanScroll());
        setVerticalScrollBarEnabled(adCampaign.isCanScroll());
        setHorizontalScrollBarEnabled(adCampaign.isCanScroll());
        this.getSettings().setBuiltInZoomControls(adCampaign.isEnableWebViewZoom());
        this.getSettings().setSupportZoom(adCampaign.isEnableWebViewZoom());
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(adCampaign.canJSOpenWindowAuto());
        if (Build.VERSION.SDK_INT >= 17) {
          this.getSettings().setMediaPlaybackRequiresUserGesture(adCampaign.isMediaPlayNeedGesture());
        }
      }
      // Zoom buttons stay hidden even when built-in zoom is on, so zooming is by pinch only.
      this.getSettings().setDisplayZoomControls(false);
    } catch (Throwable e) {
      Logger.printStackTrace(e);
    }
    this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    this.setFocusableInTouchMode(true);
    // Focus is requested on down and up so form fields in the page can take keyboard input;
    // returning false still lets the WebView handle the touch.
    this.setOnTouchListener(new View.OnTouchListener() {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
            if (!v.hasFocus()) {
              v.requestFocus();
            }
            break;
        }
        return false;
      }
    });

    this.getSettings().setJavaScriptEnabled(true);
    this.getSettings().setDomStorageEnabled(true);
    this.getSettings().setSaveFormData(true);

    if (Build.VERSION.SDK_INT >= 11) {
      this.getSettings().setAllowContentAccess(true);
    }

    if (Build.VERSION.SDK_INT >= 16) {
      this.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }
    if (Build.VERSION.SDK_INT >= 16) {
      this.getSettings().setAllowFileAccessFromFileURLs(false);
    }
    if (Build.VERSION.SDK_INT >= 21) {
      this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    this.setBackgroundColor(Color.TRANSPARENT);

    // Database, app cache and geolocation data all use the app's cache directory.
    this.getSettings().setAppCacheEnabled(true);
    this.getSettings().setDatabaseEnabled(true);
    this.getSettings().setDatabasePath(context.getCacheDir().getAbsolutePath());
    this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    this.getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
    this.getSettings().setGeolocationEnabled(true);
    this.getSettings().setGeolocationDatabasePath(context.getCacheDir().getAbsolutePath());

    // Cookie syncing is created and started here only below API 27, matching the stopSync calls in
    // release.
    if (Build.VERSION.SDK_INT < 27) {
      CookieSyncManager.createInstance(context);
      CookieSyncManager.getInstance().startSync();
    }
  }
}
