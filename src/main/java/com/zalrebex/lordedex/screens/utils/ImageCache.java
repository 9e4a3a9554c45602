/*
 * Keeps decoded bitmaps in an in-memory LRU cache sized in kilobytes. The ImageCache object is
 * parked in a retained, headless fragment found by tag, so it outlives activity recreation. The
 * first getInstance call for a FragmentManager creates the cache with the given share of the heap,
 * and later calls return the same object. The LruCache field is static, so building a new
 * ImageCache replaces the map that every instance reads and writes.
 */
package com.zalrebex.lordedex.screens.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class ImageCache {

    private static final String TAG = ImageCache.class.getSimpleName();

    static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    static final int CURRENT_CACHE_SIZE = maxMemory / 10;

    private static LruCache<String, Bitmap> mMemoryCache;

    private int memCacheSize;
    /**
     * setRetainInstance keeps this fragment, and with it mObject, alive while its activity is
     * destroyed and recreated.
     */
    public static class RetainFragment extends Fragment {
        private Object mObject;
        public RetainFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public void setObject(Object object) {
            mObject = object;
        }

        public Object getObject() {
            return mObject;
        }
    }

    private ImageCache(float percent) {
        init(percent);
    }

    public static ImageCache getInstance(FragmentManager fragmentManager, float percent) {
        RetainFragment mRetainFragment = findOrCreateRetainFragment(fragmentManager);
        ImageCache imageCache = (ImageCache) mRetainFragment.getObject();
        if (imageCache == null) {
            imageCache = new ImageCache(percent);
            mRetainFragment.setObject(imageCache);
        }
        return imageCache;
    }

    private void init(float percent) {
        memCacheSize = calculateMemCacheSize(percent);
        // The computed size in kilobytes is also published to the configuration service under
        // IMAGE_CACHE_SIZE.
        Engine.getInstance().getConfigurationService().putInt("IMAGE_CACHE_SIZE", memCacheSize);
        LordedexMeLog.i(TAG, "Image cache size=" + memCacheSize);
        mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
               // Entries are weighed in kilobytes to match the cache's capacity unit. A 100x100
               // ARGB_8888 bitmap is 400 bytes per row times 100 rows, or 40000 bytes, which
               // counts as 39 KB. Bitmaps under 1 KB count as 1 so they still take up room.
               final int bitmapSize = getBitmapSize(bitmap) / 1024;
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        // An existing key is kept, not overwritten. To refresh an image the caller must call
        // removeFromCache first.
        if (mMemoryCache != null && mMemoryCache.get(data) == null) {
            mMemoryCache.put(data, bitmap);
            LordedexMeLog.i(TAG, "!!!!!addBitmapToCache mMemoryCache.size =" + mMemoryCache.size());
        }
    }

    public void removeFromCache(String data) {
        if (mMemoryCache != null) {
            mMemoryCache.remove(data);
        }
    }

    public void clearCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
            LordedexMeLog.e(TAG, "!!!!!Clear Cache, end size="+  mMemoryCache.size());
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        if (mMemoryCache != null) {
            final Bitmap memBitmap = mMemoryCache.get(data);
            if (memBitmap != null) {
                return memBitmap;
            }
        }
        return null;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static int calculateMemCacheSize(float percent) {
        // Percent must be within 0.05 to 0.8. For example, 0.1 with a 256 MB heap gives 0.1 *
        // 268435456 / 1024 = 26214.4, which rounds to 26214 KB.
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }

    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        // The fragment is looked up by this class's simple name. When none is found, a new one is
        // added with a state-loss-tolerant commit.
        RetainFragment mRetainFragment = (RetainFragment) fm.findFragmentByTag(TAG);
        // If no retain fragment exists, create it
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment();
            fm.beginTransaction().add(mRetainFragment, TAG).commitAllowingStateLoss();
        }
        return mRetainFragment;
    }

    public int getMemCacheSize() {
        return memCacheSize;
    }
}
