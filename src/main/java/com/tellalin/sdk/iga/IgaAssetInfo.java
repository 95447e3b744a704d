package com.tellalin.sdk.iga;

/**
 * One in-game asset container: its fixed size and type, and what its campaign delivered.
 */
class IgaAssetInfo {
  String containerType;
  int width;
  int height;
  int igaType;
  /**
   * Delivered fields start empty rather than null, so they can be read before a campaign fills
   * them.
   */
  String offerId = "";
  String path = "";
  String iconPath = "";
  String clickUrl = "";
  String clickTracker1 = "";
  String clickTracker2 = "";
  String errorMessage = "";

  static IgaAssetInfo create(String containerType, int width, int height, int igaType) {
    IgaAssetInfo info = new IgaAssetInfo();
    info.containerType = containerType;
    info.width = width;
    info.height = height;
    info.igaType = igaType;
    return info;
  }
}
