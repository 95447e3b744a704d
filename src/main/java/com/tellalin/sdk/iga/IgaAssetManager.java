/*
 * Loads image assets for a fixed set of four in-game ad containers and reports them together to
 * AdManager. loadAssets clears earlier results, then tryNetworks picks the first initialized
 * network that supports the branding config and requests one campaign per container, each with its
 * own cloned config carrying that container's type and size. IgaCampaignCallback and the download
 * callbacks fill the shared IgaAssetInfo records and report back; each report bumps
 * downloadedCount, and when it reaches the container count notifyIfReady sends either JSON for all
 * containers or a failure.
 */
package com.tellalin.sdk.iga;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.net.AssetDownloadRequest;
import com.tellalin.sdk.net.CampaignRequest;
import com.tellalin.sdk.net.TrackingRequest;
import com.tellalin.sdk.utils.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IgaAssetManager {
  /**
   * Keyed by container id; the callbacks write into these same IgaAssetInfo objects, so one load's
   * results remain until the next resetAssets.
   */
  private Map<String, IgaAssetInfo> assets = null;
  /**
   * Reports received in the current load, compared with assets.size() to detect completion.
   */
  private int downloadedCount = 0;

  public IgaAssetManager() {
    assets = new HashMap<>();
    assets.put("FU",
        IgaAssetInfo.create("FU", 1, 1, 1));
    assets.put("BANNER",
        IgaAssetInfo.create("BANNER", 512, 256, 2));
    assets.put("HOARDING",
        IgaAssetInfo.create("HOARDING", 512, 512, 2));
    assets.put("COLLECTIBLE",
        IgaAssetInfo.create("COLLECTIBLE", 64, 64, 2));
  }

  /**
   * Clears only per-load fields; each container's size and type set in the constructor are kept.
   */
  private void resetAssets() {
    for (String containerId : assets.keySet()) {
      IgaAssetInfo assetInfo = assets.get(containerId);
      if (assetInfo == null) {
        continue;
      }
      assetInfo.offerId = "";
      assetInfo.path = "";
      assetInfo.iconPath = "";
      assetInfo.clickUrl = "";
      assetInfo.clickTracker1 = "";
      assetInfo.clickTracker2 = "";
      assetInfo.errorMessage = "";
    }
    // Restarting the count lets notifyIfReady fire again for a new load.
    downloadedCount = 0;
  }

  private void downloadAssets(final Context context, final IgaAssetInfo asset,
      final AdNetwork network, final AdConfig config) {
    fetchCampaignForAsset(context, asset, network, config,
        new Callbacks.WithOnlySuccess() {
          public void onCampaignProcessed(String response) {
            // Counted whether the container succeeded or failed, since failures also arrive
            // through onSuccess.
            downloadedCount++;
            notifyIfReady(config);
          }

          @Override
          public void onSuccess(Object val) {
            onCampaignProcessed((String) val);
          }
        });
  }

  private void fetchCampaignForAsset(Context context, IgaAssetInfo assetInfo,
      AdNetwork network, final AdConfig config, Callbacks.WithOnlySuccess<String> callback) {

    new CampaignRequest(context, network, config,
        new IgaCampaignCallback(this, assetInfo, config, context, callback)).execute();
  }

  final void downloadAsset(final Context context, final String url, String name, String folder,
      final Callbacks.WithSuccessAndFailure<String, String> callback) {
    // Progress is ignored; on failure with a null callback, only the log line is written.
    new AssetDownloadRequest(context, url, name, folder,
        new AssetDownloadRequest.AssetDownloadListener() {

          @Override
          public void onProgress(double progress) {
          }

          @Override
          public void onFailure(Object val) {
            onAssetDownloadFailed((String) val);
          }

          @Override
          public void onSuccess(Object val) {
            onAssetDownloaded((String) val);
          }

          public void onAssetDownloaded(String downloadPath) {
            Logger.d("successfully downloaded asset: " + downloadPath);
            callback.onSuccess(downloadPath);
          }

          public void onAssetDownloadFailed(String errorMessage) {
            Logger.d("failed to download asset " + url + ", error: " + errorMessage);
            if (callback == null) {
              return;
            }
            callback.onFailure(errorMessage);
          }
        }).execute();
  }

  private void notifyIfReady(AdConfig config) {
    int assetCount = assets.size();
    int readyCount = countReadyAssets();
    // With four containers, the first three reports return here and the fourth goes on.
    if (downloadedCount < assetCount) return;

    Logger.d("all IGA assets are ready!");
    // Fails only when no container has an image path; partial success is still reported as ready,
    // with the failed containers carrying empty paths and their errorMessage.
    if (readyCount < 1) {
      AdManager.getInstance().igaAssetsFailed(config, "assets are not downloaded!");
      return;
    }

    JSONObject result = new JSONObject();
    for (String containerId : assets.keySet()) {
      JSONObject container = new JSONObject();
      try {
        IgaAssetInfo asset = assets.get(containerId);
        container.put("offerId", asset.offerId);
        container.put("path", asset.path);
        container.put("iconPath", asset.iconPath);
        container.put("width", asset.width);
        container.put("height", asset.height);
        container.put("igaType", asset.igaType);
        container.put("igaContainerType", asset.containerType);
        container.put("igaFUClickUrl", asset.clickUrl);
        container.put("errorMessage", asset.errorMessage);
        result.put(containerId, container);
      } catch (JSONException e) {
        Logger.printStackTrace(e);
      }
    }

    AdManager.getInstance().igaAssetsReady(config, result.toString());
  }

  private void tryNetworks(final AdConfig adConfig,
      final ListIterator<AdNetwork> networksIterator, Context context) {
    if (networksIterator == null || !networksIterator.hasNext()) {
      AdManager.getInstance().igaAssetsFailed(adConfig, "invalid or no IGA supporting ad-networks!");
      return;
    }

    AdNetwork network = networksIterator.next();
    // Only the first qualifying network is used: all containers are requested from it, and later
    // networks are not tried even if its requests fail.
    if (network.isInitialised() && network.supportsAdConfig(adConfig)) {
      for (String containerId : assets.keySet()) {
        IgaAssetInfo assetInfo = assets.get(containerId);
        if (assetInfo == null) continue;
        // Each container gets its own clone, so setting type and size here does not touch the
        // shared config or other containers' requests.
        AdConfig cloneAdConfig = adConfig.cloneConfig();
        cloneAdConfig.igaType = assetInfo.igaType;
        cloneAdConfig.sWidth = assetInfo.width;
        cloneAdConfig.sHeight = assetInfo.height;
        downloadAssets(context, assetInfo, network, cloneAdConfig);
      }
    } else {
      // Recursion advances the shared iterator, so the chain ends at the failure branch above once
      // every network is rejected.
      tryNetworks(adConfig, networksIterator, context);
    }
  }

  private int countReadyAssets() {
    int result = 0;
    for (String containerId : assets.keySet()) {
      IgaAssetInfo assetInfo = assets.get(containerId);
      if (assetInfo == null || !DisplayUtils.isNotEmpty(assetInfo.path)) continue;
      result++;
    }
    return result;
  }

  /* public methods */
  public void sendFuTracker(Context context, int clickTrackerNum, String containerType) {
    // containerType is a key of assets such as "FU", and an unknown key sends nothing;
    // clickTrackerNum 1 picks the first tracker, any other value the second.
    IgaAssetInfo asset = assets.get(containerType);
    if (asset != null) {
      new TrackingRequest(context,
          clickTrackerNum == 1 ? asset.clickTracker1 : asset.clickTracker2,
          asset.offerId).send();
    }
  }

  /* use this method to load image assets */
  public void loadAssets(final Context context, List<AdNetwork> networks, String group) {
    // Must run first so stale paths and the old count do not make notifyIfReady report early.
    resetAssets();
    final AdConfig adConfig = AdConfig.createWith(group, false, AdFormat.BRANDING);
    ListIterator<AdNetwork> it = networks.listIterator();
    tryNetworks(adConfig, it, context);
  }
}
