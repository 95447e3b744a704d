package com.tellalin.sdk.net;

import android.content.Context;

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
        AdServer.get(url, new AdServer.Fetch() {
            @Override
            Object read(AdServer.Response response) {
                // text is never null, so any 2xx answer succeeds, even with an empty body.
                return response.text();
            }

            @Override
            String failure(AdServer.Response response, Throwable t) {
                return t != null ? "card fetch failed: " + t : "card fetch failed with " + response.code;
            }

            @Override
            void answer(Object html, String failure) {
                if (html != null) callback.onSuccess(html);
                else callback.onFailure(failure);
            }
        });
    }
}
