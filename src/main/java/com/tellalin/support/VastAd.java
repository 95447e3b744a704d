package com.tellalin.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A linear VAST ad as VastBuilder writes it: its media files, trackers and extensions. */
public class VastAd implements Serializable {
    /**
     * All fields, including nested lists, maps and Trackers, must stay Serializable, or
     * serializing the ad fails.
     */
    public String vastVersion = "3.0";
    public String adId = "";
    public String adTitle = "";
    public String clickThroughUrl;
    /** HH:MM:SS(.mmm). */
    public String duration = "00:00:00";
    public String adParameters;
    /**
     * Keyed by event name. Each key holds every tracker for that event.
     */
    public Map<String, List<Tracker>> trackingEvents = new HashMap<>();
    /** Each an <Extension> element's XML. */
    public List<String> extensions = new ArrayList<>();
    public List<String> javaScriptResources = new ArrayList<>();
    /**
     * The getter returns this list itself, so callers add media files to it directly.
     */
    private final List<VastMediaFile> mediaFiles = new ArrayList<>();

    public List<VastMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    /** One <MediaFile> of the ad. */
    public static class VastMediaFile implements Serializable {
        private final String url;
        private final String type;
        private final String delivery;
        /**
         * Width, height and bitrate are kept as the strings given and are never parsed here.
         */
        private final String width;
        private final String height;
        private final String bitrate;
        private final String apiFramework;
        /**
         * Boolean rather than boolean, so these can be null when no value was given.
         */
        private final Boolean scalable;
        private final Boolean maintainAspectRatio;

        public VastMediaFile(String url, String type, String delivery, String width, String height, String bitrate,
                             String apiFramework, Boolean scalable, Boolean maintainAspectRatio) {
            this.url = url;
            this.type = type;
            this.delivery = delivery;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.apiFramework = apiFramework;
            this.scalable = scalable;
            this.maintainAspectRatio = maintainAspectRatio;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getDelivery() {
            return delivery;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getBitrate() {
            return bitrate;
        }

        public String getApiFramework() {
            return apiFramework;
        }

        public Boolean getScalable() {
            return scalable;
        }

        public Boolean getMaintainAspectRatio() {
            return maintainAspectRatio;
        }
    }
}
