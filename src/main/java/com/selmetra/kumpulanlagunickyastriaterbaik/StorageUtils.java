package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.os.Environment;

final class StorageUtils {
    private StorageUtils() {
    }

    /** True when the external storage, where the audio cache lives, can be written. */
    static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
