package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;

/** Downloads a file into the SDK's storage (folder relative to it); answers on the main thread with the file's path. */
public class AssetDownloadRequest {
    public interface AssetDownloadListener {
        void onProgress(double percentage);

        void onFailure(Object message);

        void onSuccess(Object path);
    }

    private final Context context;
    private final String url;
    private final String name;
    private final String folder;
    private final AssetDownloadListener listener;

    public AssetDownloadRequest(Context context, String url, String name, String folder, AssetDownloadListener listener) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.name = name;
        this.folder = folder;
        this.listener = listener;
    }

    public void execute() {
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    AdServer.Response response = AdServer.exchange(url.trim(), null);
                    if (!response.isOk()) {
                        fail("download failed with " + response.code + ": " + url);
                        return;
                    }
                    File dir = new File(AssetFileUtils.getStoragePath(context), folder == null ? "" : folder);
                    dir.mkdirs();
                    final File file = new File(dir, name);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(response.body);
                    }
                    AdServer.onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(100);
                            listener.onSuccess(file.getAbsolutePath());
                        }
                    });
                } catch (Throwable t) {
                    fail("download failed: " + t);
                }
            }
        });
    }

    private void fail(final String message) {
        AdServer.onMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(message);
            }
        });
    }
}
