package app.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppBrowserDialogTest {

    /**
     * Depth-first over the view tree: returns the first WebView found, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void landingPageOpensInTheDialogAndStoreLinksGoOutside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> told = new ArrayList<>();
        InAppBrowserDialog dialog = new InAppBrowserDialog(activity, new InAppBrowserDialog.BrowserListener() {
            public void onUrlOpenedExternally(InAppBrowserDialog dlg, String url) { told.add("external " + url); }
            public void onDismissed(InAppBrowserDialog dlg) { told.add("dismissed"); }
        });

        dialog.loadUrl("https://landing.example/offer");
        // loadUrl shows the dialog itself.
        assertTrue(dialog.isShowing());
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        assertEquals("https://landing.example/offer", shadowOf(webView).getLastLoadedUrl());
        // further web links stay inside
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://landing.example/next"));

        String store = "https://play.google.com/store/apps/details?id=com.example.game";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(store));
        // Registers an app for the store link so that the VIEW intent resolves.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, market);

        // true means the WebView does not load it and the link is handed outside.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, store));
        // Idled before checking the started activity and the dismissal.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse(store), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
        // The listener is told of the external open before the dismissal.
        assertEquals(Arrays.asList("external " + store, "dismissed"), told);
    }
}
