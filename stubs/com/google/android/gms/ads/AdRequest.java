// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.AdRequest: the targeting a
// load carries (test devices, network extras, keywords, birthday, gender).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private final Set<String> testDevices;
    private final Set<String> keywords;
    private final Map<Class<?>, Bundle> networkExtras;
    private final Date birthday;
    private final int gender;
    final Map<String, List<String>> customTargeting;

    protected AdRequest(Builder b) {
        testDevices = b.testDevices;
        keywords = b.keywords;
        networkExtras = b.networkExtras;
        birthday = b.birthday;
        gender = b.gender;
        customTargeting = b.customTargeting;
    }

    public Date getBirthday() { return birthday; }
    public int getGender() { return gender; }
    public Set<String> getKeywords() { return keywords; }
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return networkExtras.get(adapterClass); }
    /**
     * True only when the emulator ID was added, whatever device runs this; the SDK checks the
     * running device.
     */
    public boolean isTestDevice() { return testDevices.contains(DEVICE_ID_EMULATOR); }
    /** Ad Manager key-values of the request, empty for a plain AdRequest. */
    public Map<String, List<String>> getCustomTargeting() { return customTargeting; }

    public static class Builder {
        final Set<String> testDevices = new HashSet<>();
        final Set<String> keywords = new HashSet<>();
        final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        final Map<String, List<String>> customTargeting = new HashMap<>();
        Date birthday;
        int gender = GENDER_UNKNOWN;

        public Builder addTestDevice(String deviceId) { testDevices.add(deviceId); return this; }
        public Builder addKeyword(String keyword) { keywords.add(keyword); return this; }
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { networkExtras.put(adapterClass, extras); return this; }
        public Builder setBirthday(Date date) { birthday = date; return this; }
        public Builder setGender(int g) { gender = g; return this; }
        public AdRequest build() { return new AdRequest(this); }

        protected void addTargetingValues(String key, List<String> values) { customTargeting.put(key, new ArrayList<>(values)); }
    }
}
