package com.tellalin.sdk.userinterface.view.layout.feedback;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalin.overlay.IntentLauncher;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.FeedbackRequest;
import com.tellalin.sdk.net.FeedbackSender;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.utils.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class InfoPopupView extends AdWebView {

  private ArrayList<View> subViews = new ArrayList<>();
  private ReportSubmitListener submitListener;

  public InfoPopupView(Context context) {
    super(context);

  }

  @Override
  public void configure(final Context context, AdCampaign adCampaign) {
    super.configure(context, adCampaign);

    // Each configure call adds this view again, so calling it twice leaves two entries.
    subViews.add(this);

    setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d("shouldOverrideUrlLoading: " + url);
        try {
          if (url.startsWith("feedback://")) {
            String interaction = url.substring(("feedback://").length());
            String[] iarray = interaction.split("\\?");

            if ("submit".equalsIgnoreCase(iarray[0])) {
              // skip the 7-character query parameter prefix before the JSON payload
              String jsonData = iarray[1].substring(7);

              // optString returns "" for any key missing from the decoded JSON.
              JSONObject jobject = new JSONObject(URLDecoder.decode(jsonData, "UTF-8"));
              getOnSubmitListener().onSubmit(jobject.optString("gender"),
                  jobject.optString("age"),
                  jobject.optString("reason"));
            } else if ("close".equalsIgnoreCase(iarray[0])) {
              getOnSubmitListener().onClose();
            }
          } else {
            // Returning true below keeps the WebView from loading the external URL itself.
            String dest = URLDecoder.decode(url, "UTF-8");
            new IntentLauncher(context).openUrl(dest);
          }
          return true;
        } catch (Throwable e) {
          Logger.printStackTrace(e);
        }
        // false is reached only after an exception, which leaves the WebView to load the URL
        // normally.
        return false;
      }
    });

    // With no stored feedback path, nothing is loaded and the view stays blank.
    if (StringUtils.isNotEmpty(Store.getInstance(context).getFeedbackHtmlPath())) {
      loadUrl(Store.getInstance(context).getFeedbackHtmlPath());
    } else {
      Logger.e("Could not get Feedback URL");
    }
  }

  /**
   * Returns false without sending when the stored ad id is empty or no offer id is found. true
   * means only that send was called, not that the server accepted the feedback.
   */
  public boolean submitFeedback(Context context, String gender, String age, String reason, AdCampaign adCampaign, String details) {
    if (Store.getInstance(context).getAdId().length() == 0) {
      Logger.d("Unable to get advertisingId,will not call submitFeedback api");
      return false;
    }

    // A null context or campaign yields "", which the next check rejects.
    String offerId = (context == null || adCampaign == null) ? "" : adCampaign.getOfferId();
    if (!StringUtils.isNotEmpty(offerId)) {
      Logger.e("Failed to find offer id for submit feedback");
      return false;
    }

    FeedbackRequest request = new FeedbackRequest();

    request.setAge(age);
    request.setGender(gender);
    request.setReason(reason);
    request.setOfferId(offerId);
    request.setDetails(details);

    FeedbackSender sender = new FeedbackSender(context, request);
    sender.send();

    return true;
  }

  public ReportSubmitListener getOnSubmitListener() {
    return submitListener;
  }

  public ArrayList<View> getSubViews() {
    return subViews;
  }

  public void setOnReportSubmitListener(ReportSubmitListener listener) {
    this.submitListener = listener;
  }

  public interface ReportSubmitListener {
    void onSubmit(String gender, String age, String reason);
    void onClose();
  }
}
