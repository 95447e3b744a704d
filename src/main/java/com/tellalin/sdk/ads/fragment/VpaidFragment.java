package com.tellalin.sdk.ads.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.ad.card.AdCallbacks;
import com.tellalin.sdk.ad.card.VpaidInterstitialPresenter;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.AdCampaignLayout;
import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebChromeClient;
import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebView;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.verification.OmidManager;
import com.tellalin.sdk.verification.OmidVerification;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class VpaidFragment extends Fragment implements AdCallbacks {
    /**
     * Set once the WebView has been released, so a second release through onShow or onDestroy is
     * skipped.
     */
    private boolean released;
    private boolean finished;
    private AdCampaignLayout layout;
    private AdWebView webView;
    private VpaidInterstitialPresenter presenter;
    private ProgressBar progressBar;

    @Override
    public void onShow() {
        // When the presenter reports onShow, the WebView is released here.
        if (webView != null) {
            destroyWebView(webView);
        }
    }

    @Override
    public void onUrl(String url) {
        try {
            // The string is loaded as HTML content rather than navigated to. Errors are logged and
            // not thrown, including a NullPointerException once the webView field has been
            // cleared.
            webView.loadData(url, "text/html", "UTF-8");
        } catch (Throwable throwable) {
            Logger.printStackTrace(throwable);
        }
    }

    @Override
    public void onProperties(String baseUrl, String response) {
        try {
            // Content loads against baseUrl so that its relative links resolve, and the history
            // URL is empty.
            webView.loadDataWithBaseURL(baseUrl, response, "text/html", "UTF-8", "");
        } catch (Throwable throwable) {
            Logger.printStackTrace(throwable);
        }
    }

    @Override
    public void onAdClosed(boolean adFinished) {
        // Callbacks can arrive after the fragment has left its activity. In that case nothing is
        // reported and finished stays false.
        if (getActivity() == null) {
            return;
        }
        // Reports the close once; later calls are ignored, and finished also stops onDestroy from
        // detaching the presenter.
        if (finished) {
            return;
        }
        ((TellalinAdActivity) getActivity()).onAdClosed(AdType.AD_TYPE_TELLALIN, adFinished);
        finished = true;
    }

    public void hideProgress(boolean cleared) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onContentPrepared() {
        if (getActivity() == null) {
            return;
        }
        ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);
        // The info button's listeners are bound and the button is shown only when the presenter
        // asks for feedback; otherwise the button is hidden.
        if (presenter.shouldShowFeedback()) {
            presenter.bindListeners();
            presenter.setElementVisibility("tellalin_tag_trigger_info_button", View.VISIBLE);
        } else {
            presenter.setElementVisibility("tellalin_tag_trigger_info_button", View.GONE);
        }
    }


    public void destroyWebView(AdWebView webView) {
        // Releases the given view and clears the field, so later checks against webView see null.
        // The released flag keeps this to a single release.
        if (webView != null && !released) {
            webView.release();
            this.webView = null;
            released = true;
        }
    }

    @Override
    public void onGratified() {
        if (getActivity() == null) {
            return;
        }
        ((TellalinAdActivity) getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onFinish() {
        if (getActivity() == null) {
            return;
        }
        ((TellalinAdActivity) getActivity()).onAdFinished(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Hardware acceleration and fullscreen are set on the host window before the ad view is
        // built.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The arguments bundle must be set and hold these three serializable entries. A null
        // bundle throws NullPointerException.
        AdCampaign campaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        AdConfig adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
        AdNetworkInfo networkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
        presenter = new VpaidInterstitialPresenter(activity, this, campaign, networkInfo, adConfig);
        layout = (AdCampaignLayout) presenter.createView(activity);
        webView = layout.getWebViewVPAID();
        // The tracker is created here before getTracker is used below and again in onViewCreated.
        MoatTrackerManager.getInstance().createTracker(campaign);
        MoatTrackerManager.getInstance().getTracker().startWebViewTracking(webView, campaign);
        progressBar = layout.getProgressBar();
        return layout;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            destroyWebView(webView);
        }
        // Detaches the presenter only if onAdClosed has not already marked the ad finished.
        if (!finished) {
            presenter.onViewDetached();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing is done by calling the page's own script.
        evaluateScript("pauseAd()");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WebView clients are installed before playback starts, so bridge URLs and
        // page-finished events from the ad page are handled.
        setupWebView();
        MoatTrackerManager.getInstance().getTracker().resumeWebViewTracking();
        presenter.startPlayback();
        layout.getTellalinSkipButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("vpaid skip requested!");
                presenter.onButtonClick(v);
            }
        });
    }

    public void releasePresenter() {
        presenter.onViewDetached();
    }

    @Override
    public void onContentPaused() {
    }

    @Override
    public void onContentResumed() {
    }

    @Override
    public void onContentStopped() {
    }

    private void handleBridgeMessage(String method, final String params, WebView webView) {
        // Method names are matched case-insensitively, and unknown methods are ignored. On player
        // ready, a non-null session JSON registers the web view with OmidManager and starts the
        // OMID session in the page; otherwise the ad plays at once.
        if ("vjsPlayerReady".equalsIgnoreCase(method)) {
            JSONObject params2 = buildOmidSessionJson();
            if (params2 != null) {
                OmidManager.getInstance().setUpJavascriptWebView(webView, layout.getSubViews());
                evaluateScript("initOMIDSession(" + params2.toString() + ")");
            } else {
                evaluateScript("playAd()");
            }
        } else if ("omWrapperReady".equalsIgnoreCase(method)) {
            // The OMID session starts only after the page's wrapper reports ready, and playback
            // follows. A wrapper failure still plays the ad.
            OmidManager.getInstance().startSession();
            evaluateScript("playAd()");
        } else if ("omWrapperFailed".equalsIgnoreCase(method)) {
            evaluateScript("playAd()");
        }

    }

    private boolean handleBridgeUrl(String url, WebView webView) {
        if (StringUtils.isNotEmpty(url)) {
            if (url.startsWith("pokktbridge://")) {
                url = url.substring(14);
                // The separator is escaped because split takes a regex. Only the first two chunks
                // are read.
                String[] chunks = url.split("\\?params=");
                final String method = chunks[0];
                try {
                    String params;
                    if (chunks.length > 1) {
                        params = URLDecoder.decode(chunks[1], "UTF-8");
                    } else {
                        params = null;
                    }
                    handleBridgeMessage(method, params, webView);
                } catch (Throwable cause) {
                    Logger.printStackTrace(cause);
                }
                // A bridge URL is consumed even when decoding or handling throws, so the WebView
                // never tries to load it.
                return true;
            }
        }
        return false;
    }

    private void evaluateScript(final String script) {
        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript needs API 19 and its result is ignored. Older devices run the
                // script as a javascript: URL. Both paths are posted to the UI thread.
                if (Build.VERSION.SDK_INT >= 19) {
                    // The view comes from layout rather than from the webView field, which
                    // destroyWebView sets to null.
                    layout.getWebViewVPAID().evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String string) {
                        }
                    });
                } else {
                    layout.getWebViewVPAID().loadUrl("javascript:" + script);
                }
            }
        }, getActivity());
    }

    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("Handle VPAID card click url" + url);
                // pokktbridge:// URLs are not network URLs, so they are handled first
                if (handleBridgeUrl(url, view)) {
                    return true;
                }
                // Other URLs that DisplayUtils.isUrl accepts go to the presenter's alert and are
                // not loaded. Anything else returns false, and the WebView loads it itself.
                if (DisplayUtils.isUrl(url)) {
                    presenter.showAlert(url);
                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new AdWebChromeClient(getActivity(), presenter));
    }

    private JSONObject buildOmidSessionJson() {
        AdCampaign campaign = presenter.getCampaign();
        // A null or empty provider list returns null, which makes the bridge call playAd directly.
        if (campaign.getMeasurementProviderModelList() != null && campaign.getMeasurementProviderModelList().size() >= 1) {
            JSONObject sessionJson = new JSONObject();
            try {
                sessionJson.put("omid_sdk_version", "1.1.3-iab493");
                sessionJson.put("partner_name", "SamplePartner");
                sessionJson.put("partner_version", "7.5.1");
                JSONArray vendors = new JSONArray();
                for (OmidVerification model : campaign.getMeasurementProviderModelList()) {
                    // Null entries and entries without a script URL are skipped. putOpt drops null
                    // values, and an empty vendors array is still returned.
                    if (model == null) {
                        continue;
                    }
                    JSONObject vendorJson = new JSONObject();
                    if (StringUtils.isNotEmpty(model.getJavascriptResourceUrl())) {
                        vendorJson.putOpt("vendorKey", model.getVendorKey());
                        vendorJson.putOpt("javascriptResourceUrl", model.getJavascriptResourceUrl());
                        vendorJson.putOpt("verificationParameters", model.getVerificationParameters());
                        vendors.put(vendorJson);
                    }
                }
                sessionJson.put("vendors", vendors);
                return sessionJson;
            } catch (Throwable e) {
                // A JSON error is logged and falls through to return null.
                Logger.printStackTrace(e);
            }
        }
        return null;
    }

}
