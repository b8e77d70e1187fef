package com.solrotix.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

/**
 * Process-wide in-memory bitmap cache keyed by URL, shared by the Volley ImageLoader of the
 * shared components and by code that fetches bitmaps itself (the audio notification). It is
 * reached from background threads too, so the instance is created under a lock.
 */
public class EspnImageCacheManager implements ImageLoader.ImageCache {

    private static EspnImageCacheManager sInstance;

    private final LruCache<String, Bitmap> mCache;
    private ImageLoader mImageLoader;

    public static synchronized EspnImageCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new EspnImageCacheManager();
        }
        return sInstance;
    }

    private EspnImageCacheManager() {
        // An eighth of the heap the process may use, measured in bytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The loader and its request queue are made on first use, so callers that only use the cache
     * start no network threads. Callers hand over no context, so the queue keeps no disk cache:
     * this memory cache is the only one.
     */
    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
            mImageLoader = new ImageLoader(requestQueue, this);
        }
        return mImageLoader;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
