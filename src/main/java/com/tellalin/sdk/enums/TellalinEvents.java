package com.tellalin.sdk.enums;

/** Tracking events of an ad; the description is the event's key in the campaign's tracker map. */
public enum TellalinEvents {
    /**
     * Each description must match its key in the tracker map exactly, case included. A changed
     * string finds no trackers and the event reports nothing.
     */
    VIDEO_EVENT_IMPRESSION("impression"),
    VIDEO_EVENT_CREATIVE_VIEW("creativeView"),
    VIDEO_EVENT_LOADED("loaded"),
    VIDEO_EVENT_START("start"),
    VIDEO_EVENT_FIRSTQUARTILE("firstQuartile"),
    VIDEO_EVENT_MIDPOINT("midpoint"),
    VIDEO_EVENT_THIRDQUARTILE("thirdQuartile"),
    VIDEO_EVENT_COMPLETE("complete"),
    VIDEO_EVENT_PROGRESS("progress"),
    VIDEO_EVENT_PAUSE("pause"),
    VIDEO_EVENT_MUTE("mute"),
    VIDEO_EVENT_UNMUTE("unmute"),
    VIDEO_EVENT_SKIP("skip"),
    VIDEO_EVENT_CLOSE("close"),
    VIDEO_EVENT_CLOSE_LINEAR("closeLinear"),
    VIDEO_EVENT_REPLAY("replay"),
    /**
     * The view click uses the "clickTracking" key rather than a name built from the constant.
     */
    VIDEO_EVENT_VIEW_CLICK("clickTracking"),
    VIDEO_EVENT_CUSTOM_CLICK("customClick"),
    VIDEO_EVENT_PLAY_BUTTON_CLICK("playButtonClick"),
    VIDEO_EVENT_GRATIFICATION("gratification"),
    VIDEO_EVENT_FILE_ERROR("fileError"),
    VIDEO_EVENT_PLAY_ERROR("playError"),
    VIDEO_EVENT_PUBLISHER_VIEWABLE_IMPRESSION("publisherViewableImpression"),
    VIDEO_EVENT_VENDOR_VIEWABLE_IMPRESSION("vendorViewableImpression"),
    VIDEO_EVENT_START_CARD_VIEW("startCardView"),
    VIDEO_EVENT_START_CARD_CLICK("startCardClick"),
    VIDEO_EVENT_START_CARD_CLOSE("startCardClose"),
    VIDEO_EVENT_START_CARD_CALENDAR_ADDED("startCardCalendarAdded"),
    VIDEO_EVENT_END_CARD_VIEW("endCardView"),
    VIDEO_EVENT_END_CARD_CLICK("endCardClick"),
    VIDEO_EVENT_END_CARD_CLOSE("endCardClose"),
    VIDEO_EVENT_END_CARD_FETCH("endCardFetch"),
    VIDEO_EVENT_END_CARD_CALENDAR_ADDED("endCardCalendarAdded");

    /**
     * Compare this string with tracker map keys, not name().
     */
    private final String description;

    TellalinEvents(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
