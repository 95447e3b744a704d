/*
 * Callbacks an image card uses to show its bitmap and loading state.
 */
package com.tellalin.sdk.ad.card;

import android.graphics.Bitmap;

public interface ImageCardListener extends PlaybackListener {
    void showImage(Bitmap mBitmap);

    void setLoading(boolean val);
}
