package in.co.cc.nsdk.modules.crosspromotion;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for the cross promotion images, sized to an eighth of the VM's memory and counted
 * in kilobytes.
 */
public class CrossPromoLruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public CrossPromoLruBitmapCache() {
        // Budget in kilobytes: with 256 MB max memory, 262144 KB / 8 = 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Must use the same unit as the budget; a bitmap under 1 KB counts as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
