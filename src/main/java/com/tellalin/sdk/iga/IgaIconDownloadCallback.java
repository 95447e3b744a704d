package com.tellalin.sdk.iga;

import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.utils.DisplayUtils;

/**
 * Sets the icon path and reports completion only if the image is already stored, matching the
 * check in the image callback.
 */
class IgaIconDownloadCallback
    implements Callbacks.WithSuccessAndFailure {
  final IgaCampaignCallback campaignCallback;

  IgaIconDownloadCallback(IgaCampaignCallback parentCallback) {
    campaignCallback = parentCallback;
  }

  @Override
  public void onSuccess(Object val) {
    onIconDownloaded((String) val);
  }

  @Override
  public void onFailure(Object val) {
    onIconDownloadFailed((String) val);
  }

  public void onIconDownloaded(String path) {
    campaignCallback.assetInfo.iconPath = path;
    if (DisplayUtils.isNotEmpty(campaignCallback.assetInfo.path)) {
      campaignCallback.success.onSuccess(path);
    }
  }

  /**
   * A failed icon is kept as the container's error; like a stored icon, it reports once the image is
   * stored, or lets the image callback report.
   */
  public void onIconDownloadFailed(String msg) {
    campaignCallback.assetInfo.errorMessage = msg;
    if (DisplayUtils.isNotEmpty(campaignCallback.assetInfo.path)) {
      campaignCallback.success.onSuccess(msg);
    }
  }
}
