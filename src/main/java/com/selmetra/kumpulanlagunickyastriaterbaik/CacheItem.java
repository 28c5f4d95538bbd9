package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * What the audio cache knows of one URL.
 */
public class CacheItem {
    public enum State { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public State state = State.READY;
    public boolean cached;
    public int progress;
    public String tempPath;

    /** An item for a URL the cache doesn't track. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
