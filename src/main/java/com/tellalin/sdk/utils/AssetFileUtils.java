package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Where downloaded ad files are kept and how they are named. */
public final class AssetFileUtils {
    /** Cache type of videos: files in the app's storage. */
    public static final int CACHE_TYPE_FILE = 1;

    private AssetFileUtils() {
    }

    /** A file name for a URL: the MD5 of prefix + URL, keeping the URL's extension. */
    public static String getHash(String url, String prefix) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((prefix + url).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // "%02x" keeps leading zeros, so the hash part is always 32 characters.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString() + getFileExtension(url);
        } catch (Exception e) {
            // If MD5 fails, the name is the URL's hash code, which has no extension and may start
            // with a minus sign.
            return String.valueOf(url.hashCode());
        }
    }

    /** The ".ext" of a URL's last path part, or "". */
    public static String getFileExtension(String url) {
        if (url == null) return "";
        String path = url;
        // The query is cut first, so "a.mp4?v=1.2" yields ".mp4", not ".2".
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot) : "";
    }

    public static String getStoragePath(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "tellalin");
        // Created on demand so callers can write into the path at once.
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Folder of downloaded assets, in the storage of the app the SDK runs in. */
    public static String getAssetDirectory() {
        return "assets";
    }

    public static int getCacheType() {
        return CACHE_TYPE_FILE;
    }

    /** Path of a network's cached copy of the URL. */
    public static String getCachedFilePath(Context context, String url, String networkName) {
        // Trimming keeps surrounding whitespace from changing the file name.
        return getStoragePath(context) + File.separator + getHash(url.trim(), networkName);
    }

    public static boolean isFileCached(Context context, String url, String networkName, int cacheType) {
        // Only file caching is looked up; any other cache type reads as not cached.
        return cacheType == CACHE_TYPE_FILE && new File(getCachedFilePath(context, url, networkName)).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static String readFileAsString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.printStackTrace("could not read " + path, e);
            // A read failure returns "", so an unreadable file and an empty one look the same to
            // callers.
            return "";
        }
    }
}
