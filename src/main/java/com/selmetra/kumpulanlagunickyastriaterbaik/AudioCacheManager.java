package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * The audio cache as the screen uses it, through AudioCacheService's binder.
 */
public interface AudioCacheManager {
    /** Told each change of a URL's cache state. */
    interface StatusListener {
        void onStatusChanged(String url, CacheItem.State state);
    }

    /** Makes the named file the one the cache is saved in, loading what it holds. */
    void setCurrent(String filename);

    boolean download(String url);

    boolean isCached(String url);

    String getPath(String url);
}
