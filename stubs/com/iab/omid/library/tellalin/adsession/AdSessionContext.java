// Stand-in for the IAB Open Measurement SDK: an HTML (web view) or native session context.
package com.iab.omid.library.tellalin.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final List<VerificationScriptResource> resources;

    private AdSessionContext(Partner partner, WebView webView, List<VerificationScriptResource> resources) {
        if (partner == null) throw new IllegalArgumentException("Partner is null");
        this.partner = partner;
        this.webView = webView;
        this.resources = resources;
    }

    /**
     * customReferenceData is dropped here; the real SDK keeps it with the context.
     */
    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        if (webView == null) throw new IllegalArgumentException("WebView is null");
        return new AdSessionContext(partner, webView, null);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> resources, String customReferenceData) {
        if (omidJsScriptContent == null || omidJsScriptContent.isEmpty()) throw new IllegalArgumentException("OM SDK JS script content is empty");
        if (resources == null) throw new IllegalArgumentException("VerificationScriptResources is null");
        return new AdSessionContext(partner, null, new ArrayList<>(resources));
    }
}
