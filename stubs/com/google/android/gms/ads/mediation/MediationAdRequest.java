// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.mediation.MediationAdRequest:
// the targeting that the SDK hands to a mediation adapter.
package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public interface MediationAdRequest {
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;

    Date getBirthday();
    int getGender();
    Set<String> getKeywords();
    Location getLocation();
    boolean isTesting();
    int taggedForChildDirectedTreatment();
}
