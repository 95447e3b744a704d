package com.tellalin.sdk.net;

import android.content.Context;
import android.graphics.BitmapFactory;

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
        AdServer.get(url, new AdServer.Fetch() {
            @Override
            Object read(AdServer.Response response) {
                // decodeByteArray returns null for bytes it cannot decode, which ends as a failure
                // showing the 2xx code.
                return BitmapFactory.decodeByteArray(response.body, 0, response.body.length);
            }

            @Override
            String failure(AdServer.Response response, Throwable t) {
                return t != null ? "image not loaded: " + t : "image not loaded (" + response.code + "): " + url;
            }

            @Override
            void answer(Object bitmap, String failure) {
                if (bitmap != null) callback.onSuccess(bitmap);
                else callback.onFailure(failure);
            }
        });
    }
}
