/*
 * Plays a video ad inside a full-screen web view driven by a bundled HTML page and a URL-based
 * bridge. onCreateView reads the campaign and config, makes the host window hardware-accelerated
 * and full screen, and creates the web view. onViewCreated then installs the clients, loads the
 * page, adds a close button and fires the play-button-click trackers. Each finished page load is
 * sent a prepare script, and the page answers by navigating to bridge URLs.
 * shouldOverrideUrlLoading routes these through handleBridgeUrl to handleBridgeEvent, where
 * wrapperPrepared sends back the escaped campaign response and adEvent drives handleVideoEvent.
 * handleVideoEvent reports start, skip, error, completion and close to a hosting
 * TellalinAdActivity and fires the campaign trackers. Any non-bridge URL is opened outside the web
 * view.
 */
package com.tellalin.sdk.ads.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellalin.resources.HtmlSources;
import com.tellalin.support.Tracker;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.graphics.EmbeddedBitmaps;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.TrackingRequest;
import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebChromeClient;
import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebView;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.StringUtils;

import java.net.URLDecoder;
import java.util.List;

public class VideoAdFragment extends Fragment {

    /**
     * Filled by loadArguments; a field stays null if reading the arguments throws before it is
     * assigned.
     */
    protected AdCampaign adCampaign;
    protected AdConfig adConfig;
    private AdWebView webView;
    /**
     * Never changed in this class, so addCloseButton always adds the button.
     */
    private boolean showCloseButton = true;
    /**
     * Set by the skip event and read at allAdsCompleted to withhold both the completion report and
     * the reward.
     */
    private boolean skipped = false;
    /**
     * Captured in onCreateView and used for the script runner, the close button, link opening and
     * tracker requests.
     */
    private Activity activity;

    private void loadArguments() {
        // Any failure is logged and swallowed, so creation continues with whatever fields were
        // already set.
        try {
            adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
            adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
            AdNetworkInfo networkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Package-level entry point that only forwards to startViewIntent.
     */
    static void openLink(Context context, String link) {
        startViewIntent(context, link);
    }

    /**
     * The view must be a ViewGroup. Here it is the AdWebView returned by onCreateView, which
     * qualifies because WebView is itself a ViewGroup.
     */
    private void addCloseButton(View v) {
        if (!showCloseButton)
            return;
        ImageButton close = new ImageButton(activity);
        close.setId(1011);
        // A transparent background leaves only the icon visible.
        close.setBackgroundColor(0x00000000);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        close.setImageBitmap(EmbeddedBitmaps.getCloseIcon());
        close.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ((ViewGroup) v).addView(close);
    }

    private void evaluateScript(final String script) {
        // Every script is posted to the UI thread through the captured activity before the web
        // view is touched.
        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // API 19 and up evaluates directly and ignores the result; older versions fall
                // back to loading a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            //no-op
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            }
        }, activity);
    }

    private void handleBridgeEvent(String action, String params) {

        // Actions are compared case-insensitively, and any other action is ignored.
        if ("adEvent".equalsIgnoreCase(action)) {
            handleVideoEvent(params);
        } else if ("wrapperPrepared".equalsIgnoreCase(action)) {
            try {
                // calling the init method
                evaluateScript("initIMAWithTag('" + escapeJsString(adCampaign.getResponse().replaceAll("\n", "")) + "', false)");
            } catch (Exception e) {
                Logger.printStackTrace(e);
                // A missing response or any failure while building the script closes the ad.
                closeAd();
            }
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void setupWebView() {
        webView.setWebChromeClient(new AdWebChromeClient(activity, adCampaign, null));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every completed page load sends the prepare call, with the logger's current
                // setting appended as its argument.
                evaluateScript("prepareIMA(" + Logger.getShouldLog() + ");");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.e("webView error: " + error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the web view from navigating on its own.
                // Bridge URLs are handled here, and everything else goes to an external viewer.
                if (!handleBridgeUrl(url)) {
                    Logger.i("opening link externally: " + url);
                    openLink(activity, url);
                }
                return true;
            }
        });
    }

    /**
     * Invalid URLs are dropped without notice. From a TellalinAdActivity the link starts with request
     * code 100; any other context needs FLAG_ACTIVITY_NEW_TASK.
     */
    private static void startViewIntent(Context context, final String uri) {
        if (!DisplayUtils.isValidUrl(uri)) {
            return;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(uri));
            if (context instanceof TellalinAdActivity)
                ((TellalinAdActivity) context).startActivityForResult(i, 100);
            else {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (final Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    private boolean handleBridgeUrl(String url) {
        boolean shouldHandle = false;
        // Only URLs that start with the bridge scheme qualify; anything else returns false and is
        // opened as a link.
        if (StringUtils.isNotEmpty(url) && url.startsWith("pokktbridge://")) {
            // substring(14) drops the 14-character scheme prefix, and the rest is split on
            // "?params=". For example, <prefix>adEvent?params=start gives action adEvent and
            // params start.
            String[] components = url.substring(14).split("\\?params=");
            String action = components[0];
            String params = null;
            // A bridge URL counts as handled even if decoding or the handler throws; the exception
            // is only logged.
            shouldHandle = true;

            try {
                // Without a params part, params stays null and is passed on as null.
                if (components.length > 1) {
                    params = URLDecoder.decode(components[1], "UTF-8");
                }
                handleBridgeEvent(action, params);
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            }
        }

        return shouldHandle;
    }

    /**
     * The close tracker fires only when the host is a TellalinAdActivity, so it is not sent for any
     * other host.
     */
    private void closeAd() {
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            // The close tracker fires before the activity is told of the close, which is always
            // reported as not finished.
            fireTrackers(TellalinEvents.VIDEO_EVENT_CLOSE.getDescription());
            ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_TELLALIN, false);
        }
    }

    private void handleVideoEvent(String param) {
        Logger.i("handling video ad event: " + param);
        // Event names match exactly and case-sensitively, unlike bridge actions.
        switch (param) {
            case "start":
                if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
                    ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);
                }
                break;
            // Progress, pause, resume and click events are accepted without any action.
            case "firstquartile":
            case "midpoint":
            case "thirdquartile":
            case "resume":
            case "pause":
            case "click":
                break;
            case "complete":
                break;
            case "skip":
                // skipped is set before the host check, so it holds for allAdsCompleted however
                // the fragment is hosted.
                skipped = true;
                if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
                    fireTrackers(TellalinEvents.VIDEO_EVENT_SKIP.getDescription());
                    ((TellalinAdActivity) getActivity()).onAdSkipped(AdType.AD_TYPE_TELLALIN);
                }
                break;
            case "loaded":
                // Playback starts by script only after the page reports loaded.
                evaluateScript("playAd();");
                break;
            case "adError":
                if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
                    ((TellalinAdActivity) getActivity()).onAdFailed(AdType.AD_TYPE_TELLALIN);
                    closeAd();
                }
                break;
            case "allAdsCompleted":
                if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
                    // The order is completed (unless skipped), then close, then gratification
                    // tracker and reward for a non-skipped rewarded config. For example,
                    // skipped=true yields only the close.
                    if (!skipped) {
                        ((TellalinAdActivity) getActivity()).onAdCompleted(AdType.AD_TYPE_TELLALIN);
                    }
                    closeAd();
                    if (!skipped && adConfig.isRewarded) {
                        fireTrackers(TellalinEvents.VIDEO_EVENT_GRATIFICATION.getDescription());
                        ((TellalinAdActivity) getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
                    }
                }
                break;
            default:
                Logger.d("unhandled event triggered: " + param);
        }
    }

    private void fireTrackers(String eventName) {
        // A missing tracker map, no entry for the event, or a null or empty list all end quietly.
        // Within a list, null trackers and empty URLs are skipped.
        if (adCampaign.getTrackers() == null || !adCampaign.getTrackers().containsKey(eventName)) {
            Logger.i("no trackers found for " + eventName);
            return;
        }

        List<Tracker> trackers = adCampaign.getTrackers().get(eventName);
        if (trackers == null || trackers.isEmpty())
            return;
        for (Tracker tracker : trackers) {
            if (tracker != null && StringUtils.isNotEmpty(tracker.getUrl())) {
                String url = tracker.getUrl().trim();
                // Each URL is trimmed and sent with the campaign's offer id, using the application
                // context.
                TrackingRequest req = new TrackingRequest(activity.getApplicationContext(), url, adCampaign.getOfferId());
                req.send();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = getActivity();
        loadArguments();

        // Both window flags are set on the host activity's window, and nothing in this class
        // clears them.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = new AdWebView(activity);
        webView.configure(activity, adCampaign);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setBackgroundColor(Color.BLACK);

        return webView;
    }

    @Override
    public void onDestroy() {
        if (null != webView) {
            webView.release();
        }
        // The reference is cleared after release so nothing later in this fragment reaches the
        // released view.
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The clients are installed before the page loads, so onPageFinished is in place to send
        // the prepare script.
        setupWebView();

        // Without the bundled HTML the ad closes at once, yet the close button and play-button
        // trackers below still run.
        if (StringUtils.isNotEmpty(HtmlSources.IMA_HTML_SOURCE)) {
            // The campaign's interstitial base URL becomes the page's base for resolving relative
            // resources.
            webView.loadDataWithBaseURL(adCampaign.getInterstitialBaseUrl(), HtmlSources.IMA_HTML_SOURCE, "text/html", "UTF-8", null);
        } else {
            Logger.d("IMA_HTML_SOURCE not found");
            closeAd();
        }

        addCloseButton(view);

        // The play-button-click trackers fire once setup is done, whether or not the page has
        // loaded.
        fireTrackers(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK.getDescription());
    }
}
