/*
 * Keeps message views by string key behind soft references, so the garbage collector may clear
 * them under memory pressure. Cleared entries stay as empty references until they are removed or
 * evicted.
 */
package com.zalrebex.lordedex.screens.utils;

import android.view.View;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ChatCache {
    private static final String TAG = ChatCache.class.getCanonicalName();
    private HashMap<String, SoftReference<View>> mCache = new HashMap<String, SoftReference<View>>(500) {
    };

    /**
     * Derives a size from maxMemory divided by 48576; a 256 MiB heap gives 268435456 / 48576 =
     * 5526.
     */
    private int calculateCacheSize() {
        LordedexMeLog.i(TAG, "Runtime.getRuntime().freeMemory()=" + Runtime.getRuntime().freeMemory());
        LordedexMeLog.i(TAG, "Runtime.getRuntime().totalMemory()=" + Runtime.getRuntime().totalMemory());
        LordedexMeLog.i(TAG, "Runtime.getRuntime().maxMemory()=" + Runtime.getRuntime().maxMemory());
        LordedexMeLog.i(TAG, "CacheSize=" + Math.round(Runtime.getRuntime().maxMemory() / 48576));
        return Math.round(Runtime.getRuntime().maxMemory() / 48576);
    }

    public void evictAll() {
        mCache.clear();
    }

    public void put(String key, View message) {
        mCache.put(key, new SoftReference<View>(message));
    }

    /**
     * Returns null both for a missing key and for an entry whose view was already cleared.
     */
    public View get(String key) {
        if (mCache.get(key) != null) {
            LordedexMeLog.i(TAG, "!!!!!ChatCache get from cache=" + key);
            return mCache.get(key).get();
        }
        return null;
    }

    public void remove(String key) {
        mCache.remove(key);
    }
}
