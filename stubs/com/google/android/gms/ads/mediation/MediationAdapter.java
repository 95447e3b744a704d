// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.mediation.MediationAdapter:
// lifecycle every mediation adapter takes.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
    void onDestroy();
    void onPause();
    void onResume();
}
