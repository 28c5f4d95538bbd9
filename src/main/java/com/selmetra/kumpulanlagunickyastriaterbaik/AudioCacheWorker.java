package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A helper service of AudioCacheService, which starts it as a foreground service: it shows its
 * notification while it works, and answers each request with a local broadcast.
 */
abstract class AudioCacheWorker extends IntentService {
    static final String EXTRA_FILENAME = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME";

    AudioCacheWorker(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The "audio_cache" channel is made by AudioCacheService, the only one that starts these.
        startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setContentTitle(getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build());
    }

    /** Broadcasts the action with the request's extras. */
    final void answer(String action, Intent request) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
