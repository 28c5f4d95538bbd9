/*
 * Reads the cache file named in a request into a map, registers that map with AudioCacheService
 * under the same name, and answers with a local broadcast whose action tells the outcome.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads an audio cache map from a file and registers it under the file's name.
 */
public class AudioCacheLoader extends AudioCacheWorker {
    static final String PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        try {
            AudioCacheService.register(filename, AudioCacheMap.read(this, filename));
            answer(PREFIX + "LOADED", intent);
        } catch (FileNotFoundException e) {
            answer(PREFIX + "FILE_NOT_FOUND", intent);
        } catch (IOException e) {
            e.printStackTrace();
            answer(PREFIX + "ERROR", intent);
        }
    }
}
