/*
 * A process-wide in-memory cache from string keys to Entry objects with a soft expiry time. One
 * lazily created instance backs it all. getCachedResult follows a ContentRetriever.CachePolicy to
 * decide whether an entry may be returned.
 */
package com.alravik.android.content;

import android.util.Log;

import androidx.collection.LruCache;

public class ObjectCache {
    private static final String LOG_TAG = ObjectCache.class.getSimpleName();
    /**
     * The default LruCache sizeOf counts each entry as one, so it holds at most 40000 keys. Only
     * evictions for space are logged, not removals or replacements.
     */
    private LruCache<String, Entry> objectCache = new LruCache<String, ObjectCache.Entry>(40000) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Entry oldValue, Entry newValue) {
            if (evicted)
                Log.d(LOG_TAG, key + "evicted from cache for space");
        }
    };

    private ObjectCache() {}

    private static class SingletonHolder {
        private static final ObjectCache instance = new ObjectCache();
    }

    public static LruCache<String, Entry> getObjectCache() {
        return SingletonHolder.instance.objectCache;
    }

    public static void addEntry(String key, Object data, long softTtl) {
        getObjectCache().put(key, new ObjectCache.Entry(data, softTtl));
    }

    public static void addEntry(String key, Object data) {
        getObjectCache().put(key, new ObjectCache.Entry(data));
    }

    public static void removeEntry(String key) {
        getObjectCache().remove(key);
    }

    /**
     * A null policy means read the cache and ignore the age of the entry.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCachedResult(final String key, final ContentRetriever.CachePolicy policy, final Class<T> typeClass) {
        T result = null;

        if (policy == null || policy.readCache()) {
            ObjectCache.Entry entry = getObjectCache().get(key);
            if (entry != null) {
                if (entry.data != null && typeClass.isAssignableFrom(entry.data.getClass())) {
                    T cachedResult = typeClass.cast(entry.data);
                    // Example: an entry whose softTtl is one millisecond in the past is returned
                    // under STALE_READ but not under STRICT_FRESHNESS.
                    if (policy == null || (policy.staleRead() || !entry.refreshNeeded())) {
                        result = cachedResult;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The entry is changed in place, so any holder of the same Entry sees the new expiry; a
     * missing key does nothing.
     */
    public static void updateCachedResult(String key, long newExpireTime) {
        ObjectCache.Entry entry = getObjectCache().get(key);
        if (entry != null) {
            entry.softTtl = newExpireTime;
            getObjectCache().remove(key);
            getObjectCache().put(key, entry);
        }
    }

    public static <T> T getCachedResult(final String key, final Class<T> typeClass) {
        return getCachedResult(key, null, typeClass);
    }

    public static void putCachedResult(final String key, final Object object, long softTtl) {
        getObjectCache().put(key, new ObjectCache.Entry(object, softTtl));
    }

    /**
     * Both times are absolute epoch milliseconds.
     */
    public static class Entry {
        public Object data;
        public long ttl;
        public long softTtl;
        public Entry(Object data) {
            // Neither constructor sets ttl to anything but Long.MAX_VALUE, so isExpired stays
            // false unless ttl is reassigned.
            ttl = Long.MAX_VALUE;
            softTtl = Long.MAX_VALUE;
            this.data = data;
        }

        public Entry(Object data, long softTtl) {
            ttl = Long.MAX_VALUE;
            this.data = data;
            this.softTtl = softTtl;
        }

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return softTtl < System.currentTimeMillis();
        }
    }
}
