// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.AdLoader: loads an Ad Manager
// custom-template native ad. The stand-in server's creative for a request promotes the first value
// of its "app_android_package" targeting (Caption = the package, clicklink = its store page,
// MainImage = a plain image); no targeting or a no-fill unit gives no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.internal.StandInAdServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final AdListener adListener;
    private final String templateId;
    private final NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
    private final NativeCustomTemplateAd.OnCustomClickListener clickListener;
    private boolean loading;

    private AdLoader(Builder b) {
        context = b.context;
        adUnitId = b.adUnitId;
        adListener = b.adListener;
        templateId = b.templateId;
        loadedListener = b.loadedListener;
        clickListener = b.clickListener;
    }

    public boolean isLoading() { return loading; }

    public void loadAd(final AdRequest request) {
        loading = true;
        final StandInAdServer.LineItem item = StandInAdServer.lineItem(adUnitId);
        StandInAdServer.answer(() -> {
            loading = false;
            List<String> packages = request.getCustomTargeting().get("app_android_package");
            if ((item != null && item.noFill) || templateId == null || packages == null || packages.isEmpty()) {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                return;
            }
            TemplateAd ad = new TemplateAd(packages.get(0));
            if (loadedListener != null) loadedListener.onCustomTemplateAdLoaded(ad);
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    private final class TemplateAd implements NativeCustomTemplateAd {
        private final Map<String, CharSequence> texts = new HashMap<>();
        private final Drawable image = new ColorDrawable(Color.DKGRAY);

        TemplateAd(String pkg) {
            texts.put("Caption", pkg);
            texts.put("clicklink", "https://play.google.com/store/apps/details?id=" + pkg);
        }

        public CharSequence getText(String assetName) { return texts.get(assetName); }

        public NativeAd.Image getImage(String assetName) {
            if (!"MainImage".equals(assetName)) return null;
            return new NativeAd.Image() {
                public Drawable getDrawable() { return image; }
                // This stub gives no image URL; only the drawable is set.
                public Uri getUri() { return null; }
                public double getScale() { return 1; }
            };
        }

        public List<String> getAvailableAssetNames() { return Arrays.asList("Caption", "clicklink", "MainImage"); }
        public String getCustomTemplateId() { return templateId; }
        public void recordImpression() { if (adListener != null) adListener.onAdImpression(); }

        /**
         * This only reports the click; nothing is opened, even with no click listener, whereas the
         * SDK handles the click itself when none is set.
         */
        public void performClick(String assetName) {
            if (adListener != null) adListener.onAdClicked();
            if (clickListener != null) clickListener.onCustomClick(this, assetName);
        }

        /**
         * Does nothing here; the SDK releases the ad's resources.
         */
        public void destroy() {}
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private AdListener adListener;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
        private NativeCustomTemplateAd.OnCustomClickListener clickListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder forCustomTemplateAd(String templateId,
                                          NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loaded,
                                          NativeCustomTemplateAd.OnCustomClickListener click) {
            this.templateId = templateId;
            loadedListener = loaded;
            clickListener = click;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
