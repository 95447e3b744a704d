package com.tellalin.sdk.userinterface.view.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalin.overlay.BackKeyLayout;
import com.tellalin.overlay.MraidCallback;
import com.tellalin.sdk.ad.card.BaseAdCard;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.graphics.EmbeddedBitmaps;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebChromeClient;
import com.tellalin.sdk.userinterface.view.layout.feedback.AdWebView;
import com.tellalin.sdk.userinterface.view.layout.feedback.InfoPopupView;
import com.tellalin.sdk.utils.AccessibilityLabels;
import com.tellalin.sdk.utils.DisplayUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows an MRAID creative in a web view with a close button, skip text, replay button and the
 * report-an-ad popup. The page talks to the SDK through mraid://command?params URLs, which go to
 * the MraidCallback; the SDK's sensor, location and network readings go back to the page as MRAID
 * events.
 */
@SuppressLint("ViewConstructor")
public class TellalinMRAIDViewLayout extends BackKeyLayout {

    private static final String MRAID_JS = "(function(w){if(w.mraid)return;var l={},st='loading',pt='inline',"
            + "vis=false,sup={};function call(c,p){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='mraid://'+c+(p===undefined?'':'?'+encodeURIComponent(p));document.documentElement.appendChild(f);"
            + "setTimeout(function(){f.parentNode.removeChild(f);},0);}"
            + "function fire(e){var a=Array.prototype.slice.call(arguments,1);(l[e]||[]).slice().forEach("
            + "function(f){f.apply(null,a);});}"
            + "function str(p){return typeof p==='string'?p:JSON.stringify(p);}"
            + "w.mraid={getVersion:function(){return '2.0';},getState:function(){return st;},"
            + "getPlacementType:function(){return pt;},isViewable:function(){return vis;},"
            + "supports:function(f){return !!sup[f];},addEventListener:function(e,f){(l[e]=l[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){if(l[e])l[e]=f?l[e].filter(function(x){return x!==f;}):[];},"
            + "open:function(u){call('open',u);},close:function(){call('close');},expand:function(){call('expand');},"
            + "resize:function(p){call('resize',str(p||{}));},useCustomClose:function(){},"
            + "createCalendarEvent:function(p){call('createCalendarEvent',str(p));},"
            + "storePicture:function(u){call('storePicture',u);},playVideo:function(u){call('playVideo',u);},"
            + "playAudio:function(u){call('playAudio',u);},callTel:function(n){call('callTel','tel:'+n);},"
            + "sendSms:function(u){call('sendSms',u);},sendMail:function(u){call('sendMail',u);},"
            + "share:function(u){call('share',u);},shareWhatsapp:function(u){call('shareWhatsapp',u);},"
            + "openIntent:function(u){call('openIntent',u);},openCamera:function(){call('openCamera');},"
            + "setShakeProperties:function(p){call('setShakeProperties',str(p));},"
            + "setTiltProperties:function(p){call('setTiltProperties',str(p));},"
            + "setHeadingProperties:function(p){call('setHeadingProperties',str(p));},"
            + "_setState:function(s){st=s;fire('stateChange',s);},"
            + "_ready:function(p,s){pt=p;sup=s;vis=true;st='default';fire('ready');fire('viewableChange',true);"
            + "fire('stateChange',st);},_fire:fire};})(window);";

    protected final Context context;
    protected final boolean isInterstitial;
    protected final String gTellalinId;
    protected AdWebView webView;
    private ImageView closeRegion;
    private TextView skipText;
    private ImageView replayView;
    private ImageView triggerInfoButton;
    private InfoPopupView infoPopupView;
    private final ArrayList<View> subViews = new ArrayList<>();

    private MraidCallback callback;
    private BaseAdCard adCard;
    private String baseUrl;
    private String content;
    private boolean loaded = false;
    private boolean feedbackConfigured = false;
    private boolean released = false;

    public TellalinMRAIDViewLayout(Context context, boolean isInterstitial) {
        this(context, isInterstitial, null);
    }

    public TellalinMRAIDViewLayout(Context context, boolean isInterstitial, String gTellalinId) {
        super(context);
        this.context = context;
        this.isInterstitial = isInterstitial;
        this.gTellalinId = gTellalinId;
        if (isInterstitial) setBackgroundColor(Color.BLACK);

        webView = new AdWebView(context);
        webView.setTag("tellalin_tag_mraid_web_view");
        setViewParams(webView);
        addView(webView);

        int size = DisplayUtils.dpToPx(context, 30);
        int margin = DisplayUtils.dpToPx(context, 5);

        closeRegion = new ImageView(context);
        closeRegion.setTag("tellalin_tag_img_btn_close");
        closeRegion.setContentDescription(AccessibilityLabels.CLOSE);
        closeRegion.setImageBitmap(EmbeddedBitmaps.getCloseIcon());
        closeRegion.setVisibility(isInterstitial ? View.VISIBLE : View.GONE);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, 0);
        addView(closeRegion, params);
        closeRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onClose(TellalinMRAIDViewLayout.this);
            }
        });

        skipText = new TextView(context);
        skipText.setTag("tellalin_tag_skip_text");
        skipText.setTextColor(Color.WHITE);
        skipText.setBackgroundColor(Color.parseColor("#80000000"));
        skipText.setGravity(Gravity.CENTER);
        skipText.setPadding(margin, margin, margin, margin);
        skipText.setVisibility(View.GONE);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.setMargins(0, margin, margin, 0);
        addView(skipText, params);

        replayView = new ImageView(context);
        replayView.setTag("tellalin_tag_replay_image_view");
        replayView.setId(1015);
        replayView.setContentDescription(AccessibilityLabels.REPLAY);
        replayView.setImageBitmap(EmbeddedBitmaps.getReplayBitmap());
        replayView.setVisibility(View.INVISIBLE);
        params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        params.setMargins(margin, margin, 0, 0);
        addView(replayView, params);

        triggerInfoButton = new ImageView(context);
        triggerInfoButton.setTag("tellalin_tag_trigger_info_button");
        triggerInfoButton.setId(1006);
        triggerInfoButton.setContentDescription(AccessibilityLabels.INFO);
        triggerInfoButton.setImageBitmap(EmbeddedBitmaps.getInfoBitmap());
        triggerInfoButton.setVisibility(View.GONE);
        params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_LEFT);
        params.setMargins(margin, 0, 0, margin);
        addView(triggerInfoButton, params);
        triggerInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onViewClicked(v);
            }
        });

        infoPopupView = new InfoPopupView(context);
        infoPopupView.setTag("tellalin_tag_info_pop_up");
        infoPopupView.setVisibility(View.GONE);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(infoPopupView, params);
        infoPopupView.setOnReportSubmitListener(new InfoPopupView.ReportSubmitListener() {
            @Override
            public void onSubmit(String gender, String age, String reason) {
                if (callback != null) callback.submitFeedback(gender, age, reason);
            }

            @Override
            public void onClose() {
                if (callback != null) callback.onViewClicked(triggerInfoButton);
            }
        });

        subViews.add(closeRegion);
        subViews.add(skipText);
        subViews.add(replayView);
        subViews.add(triggerInfoButton);
        subViews.addAll(infoPopupView.getSubViews());
    }

    /**
     * Loads the creative: content is HTML (empty when only the archive can be shown) and url its
     * base URL. The callback gets the creative's MRAID calls; the card gives the campaign's web
     * view settings and answers permission prompts.
     */
    public void loadContent(String url, String content, MraidCallback callback, int adType, BaseAdCard card) {
        this.baseUrl = url;
        this.content = content;
        this.callback = callback;
        this.adCard = card;
        AdCampaign campaign = card != null ? card.getCampaign() : null;
        webView.configure(context, campaign);
        webView.setWebChromeClient(new AdWebChromeClient(context, campaign, card));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                if (loaded || released) return;
                loaded = true;
                saveArchive(view);
                if (TellalinMRAIDViewLayout.this.callback != null)
                    TellalinMRAIDViewLayout.this.callback.onContentLoaded(TellalinMRAIDViewLayout.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                if (target != null && target.startsWith("mraid://")) {
                    handleCommand(target.substring(8));
                    return true;
                }
                if (!loaded || target == null || TellalinMRAIDViewLayout.this.callback == null) return false;
                // a link followed by the creative counts as a click through
                TellalinMRAIDViewLayout.this.callback.onViewClicked(webView);
                TellalinMRAIDViewLayout.this.callback.openBrowser(target);
                return true;
            }
        });
        loadArchive();
    }

    /** Loads the creative into the web view; WebArchiveLayout may show a saved archive instead. */
    public void loadArchive() {
        webView.loadDataWithBaseURL(baseUrl, withMraid(content == null ? "" : content), "text/html", "UTF-8", null);
    }

    /** Called once the creative has loaded; WebArchiveLayout keeps a copy of it. */
    public void saveArchive(WebView webView) {
    }

    public void setViewParams(View webView) {
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static String withMraid(String html) {
        String script = "<script type=\"text/javascript\">" + MRAID_JS + "</script>";
        int head = html.toLowerCase().indexOf("<head");
        int end = head < 0 ? -1 : html.indexOf('>', head);
        return end < 0 ? script + html : html.substring(0, end + 1) + script + html.substring(end + 1);
    }

    private void handleCommand(String command) {
        if (callback == null || released) return;
        String params = null;
        int q = command.indexOf('?');
        try {
            if (q >= 0) {
                params = URLDecoder.decode(command.substring(q + 1), "UTF-8");
                command = command.substring(0, q);
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
            return;
        }
        Logger.d("mraid command " + command + " " + params);
        switch (command) {
            case "open":
                callback.onViewClicked(webView);
                callback.openBrowser(params);
                break;
            case "close":
                setState("hidden");
                callback.onClose(this);
                break;
            case "expand":
                setState("expanded");
                callback.onExpand(this);
                break;
            case "resize":
                JSONObject size = parse(params);
                if (callback.resizeView(this, size.optInt("width"), size.optInt("height"),
                        size.optInt("offsetX"), size.optInt("offsetY"))) setState("resized");
                break;
            case "openCamera":
                callback.openCamera();
                break;
            case "callTel":
                callback.callTel(params);
                break;
            case "createCalendarEvent":
                callback.createCalendarEvent(params);
                break;
            case "playVideo":
                callback.playVideo(params);
                break;
            case "playAudio":
                callback.playAudio(params);
                break;
            case "storePicture":
                callback.storePicture(params);
                break;
            case "sendMail":
                callback.sendMail(params);
                break;
            case "sendSms":
                callback.sendSms(params);
                break;
            case "share":
                callback.share(params);
                break;
            case "shareWhatsapp":
                callback.shareWhatsapp(params);
                break;
            case "openIntent":
                callback.openIntent(params);
                break;
            case "setShakeProperties":
                // properties {"threshold": n, "interval": ms}
                callback.setShakeProperties(parse(params).optString("interval"), parse(params).optString("threshold"));
                break;
            case "setTiltProperties":
                callback.setTiltProperties(parse(params).optString("interval"), null);
                break;
            case "setHeadingProperties":
                callback.setHeadingProperties(parse(params).optString("interval"), null);
                break;
            default:
                Logger.d("unsupported mraid command " + command);
        }
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Throwable e) {
            return new JSONObject();
        }
    }

    private void setState(String state) {
        callback.setState(this, state);
        injectJs("mraid._setState('" + state + "')");
    }

    private void injectJs(final String js) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!released) webView.evaluateJavascript("window.mraid&&" + js + ";", null);
            }
        });
    }

    /** Tells the creative it is ready, with the placement and the features it may use. */
    public void onContentLoaded() {
        injectJs("mraid._ready('" + (isInterstitial ? "interstitial" : "inline") + "',{sms:" + canSendSms()
                + ",tel:" + canMakeCalls() + ",calendar:" + canAddCalendarEvents() + ",storePicture:"
                + canStorePictures() + ",inlineVideo:true})");
    }

    /** The device was shaken. */
    public void closeView() {
        injectJs("mraid._fire('shake')");
    }

    public void updateScale(double heading) {
        injectJs("mraid._fire('headingChange'," + heading + ")");
    }

    public void updateAcceleration(double x, double y, double z) {
        injectJs("mraid._fire('tiltChange'," + x + "," + y + "," + z + ")");
    }

    public void setCurrentLocation(Location location) {
        injectJs("mraid._fire('locationChange'," + location.getLatitude() + "," + location.getLongitude() + ","
                + location.getAccuracy() + ")");
    }

    public void setCurrentNetwork(String type) {
        injectJs("mraid._fire('networkChange','" + type + "')");
    }

    public boolean canMakeCalls() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean canSendSms() {
        return canMakeCalls();
    }

    public boolean canAddCalendarEvents() {
        return DisplayUtils.hasPermission(context, "android.permission.WRITE_CALENDAR", false)
                || new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
                .resolveActivity(context.getPackageManager()) != null;
    }

    public boolean canStorePictures() {
        return DisplayUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE", false);
    }

    /** Sets up the report-an-ad popup for the campaign; the info button is shown by the caller. */
    public void showFeedbackView() {
        if (feedbackConfigured) return;
        feedbackConfigured = true;
        infoPopupView.configure(context, adCard != null ? adCard.getCampaign() : null);
    }

    public void detachView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void release() {
        if (released) return;
        released = true;
        webView.release();
        infoPopupView.release();
    }

    @Override
    protected boolean handleBackPress() {
        // back closes the ad only when its close button is offered
        if (closeRegion.getVisibility() == View.VISIBLE && callback != null) {
            callback.onClose(this);
        }
        return isInterstitial;
    }

    public AdWebView getWebView() {
        return webView;
    }

    public View getCloseRegion() {
        return closeRegion;
    }

    public TextView getTellalinSkipText() {
        return skipText;
    }

    public ImageView getImgViewReplay() {
        return replayView;
    }

    public ImageView getImgBtnTriggerInfoPopUp() {
        return triggerInfoButton;
    }

    public InfoPopupView getTellalinInfoPopupView() {
        return infoPopupView;
    }

    public ArrayList<View> getSubViews() {
        return subViews;
    }
}
