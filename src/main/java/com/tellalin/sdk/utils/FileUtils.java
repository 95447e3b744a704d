package com.tellalin.sdk.utils;

import android.webkit.URLUtil;

import java.net.URLEncoder;

/** URL helpers for downloads and macros. */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Null becomes "" and any failure returns "". Spaces are encoded as "+", so "a b" becomes
     * "a+b".
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isValidUrl(String url) {
        return StringUtils.isNotEmpty(url) && URLUtil.isValidUrl(url.trim());
    }

    /** Only http(s) resources are downloaded; file paths and data are used as they are. */
    public static boolean isDownloadable(String url) {
        return isValidUrl(url) && (URLUtil.isHttpUrl(url.trim()) || URLUtil.isHttpsUrl(url.trim()));
    }
}
