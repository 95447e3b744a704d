/*
 * Handles the image download for one IGA container. On success it stores the path in the shared
 * IgaAssetInfo and reports only when the campaign has no icon or the icon is already stored or
 * failed; otherwise IgaIconDownloadCallback reports when the icon finishes. A failed image records
 * its message and reports straight away.
 */
package com.tellalin.sdk.iga;

import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.DisplayUtils;

class IgaImageDownloadCallback
    implements Callbacks.WithSuccessAndFailure {
  final IgaCampaignCallback campaignCallback;
  final AdCampaign campaign;

  IgaImageDownloadCallback(IgaCampaignCallback parentCallback, AdCampaign campaign) {
    campaignCallback = parentCallback;
    this.campaign = campaign;
  }

  @Override
  public void onSuccess(Object val) {
    onImageDownloaded((String) val);
  }

  @Override
  public void onFailure(Object val) {
    onImageDownloadFailed((String) val);
  }

  public void onImageDownloaded(String path) {
    campaignCallback.assetInfo.path = path;
    // Report only once the icon, if the campaign has one, is downloaded or has failed as well.
    if (DisplayUtils.isNotEmpty(campaign.iconUrl) == false
        || (DisplayUtils.isNotEmpty(campaign.iconUrl)
        && (DisplayUtils.isNotEmpty(campaignCallback.assetInfo.iconPath)
        || DisplayUtils.isNotEmpty(campaignCallback.assetInfo.errorMessage)))) {
      campaignCallback.success.onSuccess(path);
    }
  }

  public void onImageDownloadFailed(String msg) {
    // Reports without waiting for the icon, since an empty path already marks the container as not
    // ready.
    campaignCallback.assetInfo.errorMessage = msg;
    campaignCallback.success.onSuccess(msg);
  }
}
