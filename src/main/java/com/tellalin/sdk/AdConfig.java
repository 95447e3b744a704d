package com.tellalin.sdk;

import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.enums.OutStreamVideoType;

import java.io.Serializable;

/** What the app asks for: a screen's ad of one format; used as the key of cached ads. */
public class AdConfig implements Serializable, Cloneable {
    public String screenName = "";
    public boolean isRewarded;
    public AdFormat adFormat = AdFormat.VIDEO;
    public OutStreamVideoType outStreamVideoType = OutStreamVideoType.NONE;
    public int sWidth;
    public int sHeight;
    public int igaType;

    /**
     * Other fields keep their defaults: not out-stream, with sizes and igaType at 0.
     */
    public static AdConfig createWith(String screenName, boolean isRewarded, AdFormat adFormat) {
        AdConfig config = new AdConfig();
        config.screenName = screenName;
        config.isRewarded = isRewarded;
        config.adFormat = adFormat;
        return config;
    }

    @Override
    public AdConfig clone() {
        try {
            // Shallow copy. Every field is a primitive, enum or String, so the copy shares nothing
            // mutable.
            return (AdConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public AdConfig cloneConfig() {
        return clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdConfig)) return false;
        AdConfig other = (AdConfig) o;
        // All seven fields take part, matching hashCode. A config changed after being used as a
        // map or set key is no longer found.
        return isRewarded == other.isRewarded && sWidth == other.sWidth && sHeight == other.sHeight
                && igaType == other.igaType && adFormat == other.adFormat
                && outStreamVideoType == other.outStreamVideoType
                && String.valueOf(screenName).equals(String.valueOf(other.screenName));
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(screenName, isRewarded, adFormat, outStreamVideoType, sWidth, sHeight, igaType);
    }

    public String toStringForLog() {
        return "[screen: " + screenName + ", rewarded: " + isRewarded + ", format: " + adFormat
                + (outStreamVideoType != OutStreamVideoType.NONE ? ", out-stream: " + outStreamVideoType : "") + "]";
    }
}
