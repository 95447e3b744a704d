// Stand-in for Google Mobile Ads com.google.ads.mediation.admob.AdMobAdapter: the key under which
// AdMob's own network extras (e.g. "npa") travel in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
