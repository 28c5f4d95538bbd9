/*
 * Keeps, per URL, a cache state, whether its file is stored, download progress and a part-file
 * path. They are held in an access-ordered LinkedHashMap, so once the map grows past its size
 * limit the least recently used URL is dropped and its cached file deleted. Every method that
 * touches the map holds the instance's lock. setState calls the status listener after releasing
 * that lock, and only on a real change. read and write keep only the state and the cached flag, as
 * a properties file in the app's private storage.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The audio cache's record: URL to cache item, the least recently used first. Past its size the
 * eldest item is dropped and its file deleted. Files go in the app's folder on external storage.
 */
public class AudioCacheMap {
    /**
     * With a size of 0, each put is undone at once. After the put, size() is 1, which is above 0,
     * so the new entry (also the eldest) is removed and this map stays empty.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public interface OnDeleteListener {
        void onDelete(String url, String path, boolean result);
    }

    public AudioCacheManager.StatusListener statusListener;
    public OnDeleteListener deleteListener;
    /**
     * The map is access-ordered, so get and put move a URL to the end and the eldest entry is the
     * least recently used one. getItem's get counts as use; isTracked's containsKey does not.
     */
    private final Map<String, CacheItem> items;

    public AudioCacheMap(final int size, OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // The map calls this after each put. Example with size 2 holding a and b: putting
                // c makes size() 3, so whichever of a and b was used least recently is removed.
                if (size() <= size) {
                    return false;
                }
                // Only a cached item has a file to remove. The listener hears the path and whether
                // File.delete succeeded, and the entry is removed either way.
                if (eldest.getValue().cached) {
                    String path = getPath(eldest.getKey());
                    boolean result = new File(path).delete();
                    if (AudioCacheMap.this.deleteListener != null) {
                        AudioCacheMap.this.deleteListener.onDelete(eldest.getKey(), path, result);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Inserts an empty item for an unseen URL so that setters always have an item to change. That
     * insert can evict another URL. Each caller here either holds the lock or has the map to
     * itself, as in read.
     */
    private CacheItem item(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = CacheItem.empty();
            items.put(url, item);
        }
        return item;
    }

    public synchronized boolean isTracked(String url) {
        return items.containsKey(url);
    }

    /**
     * Unlike item, this leaves an unknown URL untracked and returns a fresh default item, so
     * changes made to that returned item are not kept.
     */
    public synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.State getState(String url) {
        return getItem(url).state;
    }

    /**
     * The compare and the assignment happen under the lock, but the listener runs after the lock
     * is released, so it can call back into this map. Setting the same state twice is not
     * reported.
     */
    public void setState(String url, CacheItem.State state) {
        boolean changed;
        synchronized (this) {
            CacheItem item = item(url);
            changed = item.state != state;
            item.state = state;
        }
        if (changed && statusListener != null) {
            statusListener.onStatusChanged(url, state);
        }
    }

    public synchronized boolean isCached(String url) {
        return getItem(url).cached;
    }

    public synchronized void setCached(String url, boolean cached) {
        item(url).cached = cached;
    }

    public synchronized void setProgress(String url, int progress) {
        item(url).progress = progress;
    }

    /**
     * Progress and state are set under two separate lock holds, so another thread can see the new
     * progress before the new state.
     */
    public void setProgress(String url, int progress, CacheItem.State state) {
        setProgress(url, progress);
        setState(url, state);
    }

    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/cache/audio").getPath();
    }

    /** The cached file's name: the URL's hash, then the name the URL gives. */
    public String getFileName(String url) {
        // The hex hash prefix lets two URLs that both end in, say, song.mp3 get different file
        // names, unless their hashes are equal.
        return Integer.toHexString(url.hashCode()) + "-" + URLUtil.guessFileName(url, null, null);
    }

    public String getPath(String url) {
        return new File(getDirectory(), getFileName(url)).getPath();
    }

    public String getTempPath(String url) {
        // The part-file sits beside the final file, in the same folder, with ".part" added to its
        // name.
        return getPath(url) + ".part";
    }

    public synchronized void setTempPath(String url, String tempPath) {
        item(url).tempPath = tempPath;
    }

    /** Takes in every item of the other map; where both hold a URL, the other's item wins. */
    public void mergeFrom(AudioCacheMap other) {
        // The other map is copied under its own lock, then put under this one, so the two locks
        // are never held together; holding both at once could deadlock two maps merging into each
        // other. putAll can evict entries past this map's size.
        Map<String, CacheItem> copy;
        synchronized (other) {
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(copy);
        }
    }

    /** Reads a map saved by write from the app's private file; FileNotFoundException when it is missing. */
    static AudioCacheMap read(Context context, String filename) throws IOException {
        Properties props = new Properties();
        try (InputStream in = context.openFileInput(filename)) {
            props.load(in);
        }
        // The loaded map gets the default size and no delete listener. Entries beyond that size
        // are evicted as they go in, and an evicted entry already marked cached has its file
        // deleted.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        for (String url : props.stringPropertyNames()) {
            // Each value is "STATE,cached" as write stores it, for example "DOWNLOADED,true". A
            // value with no comma leaves cached false, and an unknown state name fails the whole
            // read.
            String[] value = props.getProperty(url).split(",");
            try {
                map.item(url).state = CacheItem.State.valueOf(value[0]);
            } catch (IllegalArgumentException e) {
                throw new IOException("Broken audio cache file " + filename, e);
            }
            map.item(url).cached = value.length > 1 && Boolean.parseBoolean(value[1]);
        }
        return map;
    }

    /** Saves each URL's state and whether it is cached to the app's private file. */
    synchronized void write(Context context, String filename) throws IOException {
        Properties props = new Properties();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            // Only the state and the cached flag are stored, so progress and tempPath are lost
            // across a save and a load.
            props.setProperty(entry.getKey(), entry.getValue().state.name() + "," + entry.getValue().cached);
        }
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            props.store(out, null);
        }
    }
}
