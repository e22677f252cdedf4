package app.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * In-memory cache of video preview frames, keyed by video URL, limited to an eighth of the heap.
 */
public final class FrameCache {

    private static final FrameCache INSTANCE = new FrameCache();

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static FrameCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap(String url) {
        return url == null ? null : cache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
