package com.tellalin.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a downloaded zip into a folder; entries that would leave the folder are refused. */
public class ZipExtractor {
    private final String zipPath;
    private final String targetDir;

    /**
     * Paths are used as given and only opened by unzip.
     */
    public ZipExtractor(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
    }

    /** True when every entry was written. */
    public boolean unzip() {
        File target = new File(targetDir);
        // Entries are streamed one at a time; the zip is never loaded whole into memory.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            // The separator is appended so that a sibling folder such as "dir2" does not pass the
            // prefix check meant for "dir".
            String root = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // Canonical paths resolve ".." and links, so an entry like "../x" fails here. The
                // first such entry aborts the whole extraction.
                if (!out.getCanonicalPath().startsWith(root)) throw new IOException("bad zip entry " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because file entries may arrive before their
                // directory entries.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            com.tellalin.sdk.debugging.Logger.printStackTrace("unzip failed: " + zipPath, e);
            // Files written before the failure stay on disk.
            return false;
        }
    }
}
