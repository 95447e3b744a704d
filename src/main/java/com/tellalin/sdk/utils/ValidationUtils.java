package com.tellalin.sdk.utils;

/** Checks of values read from campaigns and settings. */
public final class ValidationUtils {
    private ValidationUtils() {
    }

    public static boolean hasValue(String value) {
        return StringUtils.isNotEmpty(value);
    }

    /**
     * Also rejects the literal text "null" in any case and with surrounding spaces, e.g. " NULL ".
     */
    public static boolean isValid(String value) {
        return StringUtils.isNotEmpty(value) && !"null".equalsIgnoreCase(value.trim());
    }
}
