/*
 * Marks one URL as cached and DOWNLOADED in a named cache file and saves that file. It uses the
 * map registered with AudioCacheService under that name if there is one, otherwise it reads the
 * file, otherwise it starts an empty map. It then broadcasts SAVED or ERROR.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download made for a cache file other than the current one in that file.
 */
public class AudioCacheUpdater extends AudioCacheWorker {
    static final String PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.broadcast.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A request with any other action is dropped with no answer.
        if (!"com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUDIO_CACHE_FILENAME");
        String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.KEY");
        try {
            AudioCacheMap map = AudioCacheService.lookup(filename);
            if (map == null) {
                try {
                    map = AudioCacheMap.read(this, filename);
                } catch (FileNotFoundException e) {
                    // A file that does not exist yet is not an error here; writing the new map
                    // creates it.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            // The URL is marked cached before its state is set, so the listener of a registered
            // map sees DOWNLOADED only after the flag is already set.
            map.setCached(url, true);
            map.setState(url, CacheItem.State.DOWNLOADED);
            map.write(this, filename);
            answer(PREFIX + "SAVED", intent);
        } catch (IOException e) {
            e.printStackTrace();
            answer(PREFIX + "ERROR", intent);
        }
    }
}
