/*
 * Deletes the given paths on an AsyncTask background thread, then tells the listener on the main
 * thread whether every delete succeeded.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then tells whether every one of them went.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface OnDeleteFinished {
        void onFinished(boolean result);
    }

    private final OnDeleteFinished listener;

    public FileDeleteTask(OnDeleteFinished listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean result = true;
        for (String path : paths) {
            // &= keeps looping after a failure, so every path is tried. With no paths, the result
            // stays true.
            result &= new File(path).delete();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onFinished(result);
    }
}
