package com.tellalin.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tellalin.sdk.utils.DisplayUtils;

/** Downloads and decodes an image; answers on the main thread. */
public class ImageFetcher {
    public interface Callback {
        void onSuccess(Object bitmap);

        void onFailure(String message);
    }

    private final String url;
    private final Callback callback;

    public ImageFetcher(Context context, String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void fetch() {
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    AdServer.Response response = AdServer.exchange(url.trim(), null);
                    final Bitmap bitmap = response.isOk() ? BitmapFactory.decodeByteArray(response.body, 0, response.body.length) : null;
                    if (bitmap != null) {
                        AdServer.onMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(bitmap);
                            }
                        });
                        return;
                    }
                    error = "image not loaded (" + response.code + "): " + url;
                } catch (Throwable t) {
                    error = "image not loaded: " + t;
                }
                final String message = error;
                AdServer.onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(message);
                    }
                });
            }
        });
    }
}
