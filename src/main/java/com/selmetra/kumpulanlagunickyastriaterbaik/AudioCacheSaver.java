/*
 * Looks up the map AudioCacheService has registered under the request's file name and writes it to
 * that file. It broadcasts SAVED, or ERROR when no map is registered or the write fails.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.content.Intent;

import java.io.IOException;

/**
 * Saves the audio cache map registered under a file name to that file.
 */
public class AudioCacheSaver extends AudioCacheWorker {
    static final String PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.lookup(filename);
        try {
            // A missing map is turned into an IOException, so it gets the same ERROR answer as a
            // failed write.
            if (map == null) {
                throw new IOException("No audio cache registered as " + filename);
            }
            map.write(this, filename);
            answer(PREFIX + "SAVED", intent);
        } catch (IOException e) {
            e.printStackTrace();
            answer(PREFIX + "ERROR", intent);
        }
    }
}
