package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.utils.AssetFileUtils;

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
        AdServer.get(url, new AdServer.Fetch() {
            @Override
            Object read(AdServer.Response response) throws Exception {
                // A null folder writes straight into the storage path. If mkdirs fails, the stream
                // below throws and the caller gets onFailure.
                File dir = new File(AssetFileUtils.getStoragePath(context), folder == null ? "" : folder);
                dir.mkdirs();
                File file = new File(dir, name);
                // A file of the same name is overwritten.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body);
                }
                return file;
            }

            @Override
            String failure(AdServer.Response response, Throwable t) {
                return t != null ? "download failed: " + t : "download failed with " + response.code + ": " + url;
            }

            @Override
            void answer(Object file, String failure) {
                if (file == null) {
                    listener.onFailure(failure);
                    return;
                }
                // Progress is reported once, at 100, after the file is complete; there is no
                // partial progress.
                listener.onProgress(100);
                listener.onSuccess(((File) file).getAbsolutePath());
            }
        });
    }
}
