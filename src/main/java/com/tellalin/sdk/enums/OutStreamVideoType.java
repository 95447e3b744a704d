package com.tellalin.sdk.enums;

/** Whether a video plays full screen (NONE) or inside the app's own content (IN_FEED). */
public enum OutStreamVideoType {
    /**
     * getValue returns these fixed codes, not ordinal(), so reordering constants keeps each value.
     */
    NONE(0),
    IN_FEED(1);

    private final int value;

    OutStreamVideoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
