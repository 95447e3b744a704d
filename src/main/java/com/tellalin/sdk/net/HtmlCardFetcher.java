package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.utils.DisplayUtils;

/** Fetches a card's HTML; answers on the main thread. */
public class HtmlCardFetcher {
    public interface Callback {
        void onSuccess(Object html);

        void onFailure(Object reason);
    }

    private final String url;
    private final Callback callback;

    public HtmlCardFetcher(Context context, String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void fetch() {
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdServer.Response response = AdServer.exchange(url.trim(), null);
                    AdServer.onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isOk()) callback.onSuccess(response.text());
                            else callback.onFailure("card fetch failed with " + response.code);
                        }
                    });
                } catch (final Throwable t) {
                    AdServer.onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("card fetch failed: " + t);
                        }
                    });
                }
            }
        });
    }
}
