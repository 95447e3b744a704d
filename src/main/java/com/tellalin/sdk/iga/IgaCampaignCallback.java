/*
 * Handles the campaign response for one IGA container. A failure is passed to the success callback
 * so the manager's count still advances; a received campaign fills the container's shared
 * IgaAssetInfo with offer and click data, then starts the icon download when an icon URL is
 * present and always starts the image download. The two download callbacks decide when the
 * container reports.
 */
package com.tellalin.sdk.iga;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.CampaignRequest.CampaignRequestListener;
import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.utils.DisplayUtils;

class IgaCampaignCallback implements CampaignRequestListener {
  final IgaAssetManager assetManager;
  final AdConfig config;
  final Context context;
  final IgaAssetInfo assetInfo;
  /**
   * Read by both download callbacks, together with assetInfo, to report the container.
   */
  final Callbacks.WithOnlySuccess success;

  IgaCampaignCallback(IgaAssetManager assetManager, IgaAssetInfo assetInfo,
      AdConfig adConfig, Context context, Callbacks.WithOnlySuccess success) {
    this.assetManager = assetManager;
    this.assetInfo = assetInfo;
    this.config = adConfig;
    this.context = context;
    this.success = success;
  }

  @Override
  public void onCampaignFailed(String msg) {
    Logger.d("failed to receive campaign for "
        + config.sWidth + "x" + config.sHeight + ": " + msg);
    // Failure is reported through onSuccess with the message, leaving assetInfo.path empty so
    // notifyIfReady counts the container as not ready.
    success.onSuccess(msg);
  }

  @Override
  public void onCampaignReceived(Object response) {
    handleCampaign((AdCampaign) response);
  }

  public void handleCampaign(AdCampaign campaign) {
    assetInfo.offerId = campaign.getOfferId();
    assetInfo.clickUrl = campaign.igaFUClickUrl;
    assetInfo.clickTracker1 = campaign.igaFUClickTracker1;
    assetInfo.clickTracker2 = campaign.igaFUClickTracker2;

    // The image URL's extension names both files; with sWidth 512 and sHeight 256 they are
    // icon512x256 and 512x256, each followed by that extension.
    final String ext = AssetFileUtils.getFileExtension(campaign.imageUrl);
    String iconAssetName = "icon" + config.sWidth + "x" + config.sHeight + ext;

    // Without an icon URL no icon download starts, and the image callback reports on its own.
    if (DisplayUtils.isNotEmpty(campaign.iconUrl)) {
      assetManager.downloadAsset(context, campaign.iconUrl, iconAssetName,
          AssetFileUtils.getAssetDirectory(), new IgaIconDownloadCallback(this));
    }

    String imageAssetName = config.sWidth + "x" + config.sHeight + ext;
    assetManager.downloadAsset(context, campaign.imageUrl, imageAssetName,
        AssetFileUtils.getAssetDirectory(), new IgaImageDownloadCallback(this, campaign));
  }
}
