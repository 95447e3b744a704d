// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.doubleclick.PublisherAdRequest:
// an Ad Manager request with custom targeting key-values.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;

public final class PublisherAdRequest extends AdRequest {
    private PublisherAdRequest(Builder b) {
        super(b);
    }

    public static final class Builder extends AdRequest.Builder {
        public Builder addCustomTargeting(String key, List<String> values) {
            addTargetingValues(key, values);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            addTargetingValues(key, Arrays.asList(value));
            return this;
        }

        @Override
        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
