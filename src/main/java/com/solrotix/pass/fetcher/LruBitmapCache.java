package com.solrotix.pass.fetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.solrotix.pass.utils.CacheUtils;

/**
 * In-memory bitmap cache keyed by URL, sized from the device's memory class and measured in bytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {

    public LruBitmapCache(Context context) {
        super(CacheUtils.getCacheSize(context));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    public Bitmap getBitmap(String url) {
        return get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
