/*
 * Keeps the active audio cache map for one named cache file and drives downloads, loads, saves and
 * updates of cache files by starting FileDownloader, AudioCacheLoader, AudioCacheSaver and
 * AudioCacheUpdater, then reacting to their results, which arrive as local broadcasts. Four inner
 * receivers are registered in onCreate and unregistered in onDestroy; they turn those results into
 * changes on audioCache and into the service's own AudioCache broadcasts. currentFilename names
 * the map held in audioCache, savingFilename and loaderFilename track the one save and the one
 * plain load in flight, and pendingFilename holds a load that waits for a save of the same file. A
 * static registry maps cache filenames to maps, filled before a save starts and read when a loaded
 * file is switched to or merged. activeDownloads counts foreground downloads, and when it falls to
 * zero a save runs if lastChangeTime is newer than lastSaveTime.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class AudioCacheService extends Service implements AudioCacheManager {
    /**
     * Set in onCreate and used for every receiver registration, every outgoing broadcast and every
     * unregistration in onDestroy, so all traffic stays inside this app process.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Name of the cache file whose map is held in audioCache, empty until switchTo runs.
     * Downloader results are matched against it through their AUDIO_CACHE_FILENAME extra.
     */
    private String currentFilename = "";
    /**
     * A file whose load was asked for while that same file was being saved. A saver result
     * matching savingFilename, whether SAVED, CANCELLED or ERROR, loads it and then clears it.
     */
    private String pendingFilename = "";

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Name of the file with a save in flight, or empty. startSave sets it and will not start a
     * second save under the same name, and saver broadcasts naming any other file are ignored.
     */
    private String savingFilename;
    /**
     * Name of the file last sent to AudioCacheLoader for a plain load. The matching LOADED,
     * CANCELLED, FILE_NOT_FOUND or ERROR result clears it; merge-and-delete loads never set it.
     */
    private String loaderFilename;

    /**
     * Wall-clock millis compared by isChangedSinceSave. For example, a status change stamped 5000
     * after a save stamped 4000 gives 5000 > 4000, so saveIfChanged starts a save. Only a matching
     * SAVED broadcast moves this value.
     */
    private long lastSaveTime;
    private long lastChangeTime;

    /**
     * Number of showForeground calls not yet matched by onDownloadFinished; the foreground
     * notification stays up while it is above zero.
     */
    private int activeDownloads;

    /**
     * URLs this service treats as in progress. The set is null rather than empty when nothing is
     * downloading, so every reader checks for null first.
     */
    private Set<String> downloadingSet;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Static registry shared by every instance of the service, created by the first register call
     * with a non-empty name. A ConcurrentHashMap rejects null keys and values, which is why
     * register removes the entry instead of storing a null map.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Handles FileDownloader results. A result counts for this map when its AUDIO_CACHE_FILENAME
     * equals currentFilename or when audioCache already tracks the URL; otherwise it is ignored,
     * except a DOWNLOADED result for another file, which is forwarded to the updater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFile = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUDIO_CACHE_FILENAME");
            // A missing cache filename gives false here, so such a result counts only if the URL
            // is already tracked.
            boolean isCurrent = cacheFile != null && cacheFile.equals(currentFilename);

            if ("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI");
                // Empty URLs are dropped. The URL joins downloadingSet so that later DOWNLOADED,
                // CANCELLED and ERROR results for it see it as in progress.
                if (url != null && url.length() > 0 && (isCurrent || audioCache.isTracked(url))) {
                    String path = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH");
                    audioCache.setState(url, CacheItem.State.DOWNLOADING);
                    addDownloading(url);
                    broadcastDownloading(url, path);
                }
            }
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (isCurrent || audioCache.isTracked(url)) {
                        String path = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH");
                        audioCache.setCached(url, true);
                        audioCache.setState(url, CacheItem.State.DOWNLOADED);
                        // When AUTOPLAY is set, the PendingIntent passed along from startDownload
                        // is fired. A cancelled one is skipped, and the rest of the handling still
                        // runs.
                        if (intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // A cancelled pending intent is ignored.
                                }
                            }
                        }
                        // This is captured before removeDownloading clears the URL. Checking after
                        // removal would always give false, and onDownloadFinished would never run
                        // for a non-current download that was counted.
                        boolean isDownloading = isCurrent || isDownloading(url);
                        removeDownloading(url);
                        broadcastDownloaded(url, path);
                        if (isDownloading) {
                            onDownloadFinished();
                        }
                    }
                    // A result tagged with another cache file, or with none, is forwarded even
                    // when the URL is also tracked here. broadcastDownloadedToCache drops it if
                    // the cache filename, URL or path is null or empty.
                    if (!isCurrent) {
                        String path = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH");
                        broadcastDownloadedToCache(cacheFile, url, path, intent);
                    }
                }
            }
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (isCurrent || audioCache.isTracked(url)) {
                        // Missing byte counts default to 0. Both are cast to int for the progress
                        // bar; for example, 1,000,000 of 4,000,000 bytes shows a quarter-full bar.
                        long progressBytes = intent.getLongExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TOTAL_BYTES", 0);
                        String path = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH");
                        String filename = "";
                        if (path != null) {
                            // Only the last path segment is shown, so "/music/song.mp3" appears as
                            // "song.mp3".
                            filename = fileNameOf(path);
                        }

                        Notification notification = getNotificationBuilder()
                                .setContentText(filename)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();

                        // This uses the same id as startForeground in showForeground, so progress
                        // updates replace the foreground notification instead of adding a second
                        // one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            // The state becomes CANCELLED for any URL that counts. The foreground count drops only
            // when the result is for the current file or the URL was in downloadingSet, which
            // keeps activeDownloads from being decremented for downloads this service never
            // counted.
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (isCurrent || audioCache.isTracked(url)) {
                        audioCache.setState(url, CacheItem.State.CANCELLED);
                        if (isCurrent || isDownloading(url)) {
                            removeDownloading(url);
                            onDownloadFinished();
                        }
                    }
                }
            }
            // A non-empty ERROR_MESSAGE is passed on. Otherwise a generic error is sent with an
            // empty FILE extra. The foreground count follows the same rule as for CANCELLED.
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (isCurrent || audioCache.isTracked(url)) {
                        audioCache.setState(url, CacheItem.State.ERROR);
                        String message = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            broadcastErrorMessage(message);
                        } else {
                            broadcastError();
                        }
                        if (isCurrent || isDownloading(url)) {
                            removeDownloading(url);
                            onDownloadFinished();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results, but only for the file named by savingFilename. Each
     * matching result clears savingFilename before loadFile runs. loadFile defers any file equal
     * to savingFilename, so clearing it first is what lets the waiting load start.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Only SAVED moves lastSaveTime. After CANCELLED or ERROR, isChangedSinceSave
                    // still reports the unsaved changes, and the next saveIfChanged tries again.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results of three kinds: merge-and-delete loads started by
     * loadAndMerge, loads of currentFilename, which switch to the loaded map, and loads of another
     * file named by loaderFilename, which only broadcast.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.MERGE_AND_DELETE", false)) {
                        // mergeAndDelete returns false when the name is the current file or no map
                        // is registered under it, and then no LOADED broadcast is sent.
                        if (mergeAndDelete(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentFilename)) {
                        // switchTo with true: if a different map is registered under this name,
                        // mergeFrom is called on it with the old audioCache before it takes over.
                        // If no map is registered, switchTo creates a fresh map and calls
                        // loadFile, which sends nothing while loaderFilename still equals this
                        // name.
                        switchTo(filename, true);

                        if (filename.equals(pendingFilename)) {
                            pendingFilename = "";
                        }
                        // Stamping a change marks the switched-in map as unsaved, so the next
                        // saveIfChanged writes it back under currentFilename.
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loaderFilename = "";
                    } else if (filename.equals(loaderFilename)) {
                        // Another file's map stays registered by the loader for a later switch.
                        broadcastLoaded(filename);
                        loaderFilename = "";
                    }
                }
            }
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
                if (filename != null && filename.equals(loaderFilename)) {
                    broadcastCancelled(filename);
                    loaderFilename = "";
                }
            }
            // For a merge-and-delete load, a missing file is recorded with markNotFound, and later
            // loadAndMerge calls for that name no longer start the loader. No broadcast is sent in
            // that case.
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
                if (intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loaderFilename)) {
                    broadcastError();
                    loaderFilename = "";
                }
            }
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
                // Errors from merge-and-delete loads are dropped silently. Only the plain load
                // named by loaderFilename reports an error.
                if (!intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.MERGE_AND_DELETE", false) && filename != null && filename.equals(loaderFilename)) {
                    broadcastError();
                    loaderFilename = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results, keyed by the URL in KEY. SAVED always broadcasts
     * DOWNLOADED. Any of the three results ends a foreground count only for a URL still in
     * downloadingSet.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.KEY");
                if (url != null && url.length() > 0) {
                    String path = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.PATH");

                    if (intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // A cancelled pending intent is ignored.
                            }
                        }
                    }
                    if (isDownloading(url)) {
                        removeDownloading(url);
                        broadcastDownloaded(url, path);
                        onDownloadFinished();
                    } else {
                        broadcastDownloaded(url, path);
                    }
                }
            }
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.KEY");
                if (url != null && url.length() > 0 && isDownloading(url)) {
                    removeDownloading(url);
                    onDownloadFinished();
                }
            }
            if ("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.KEY");
                if (url != null && url.length() > 0 && isDownloading(url)) {
                    removeDownloading(url);
                    onDownloadFinished();
                }
            }
        }
    }

    /**
     * Capacity passed as the first AudioCacheMap constructor argument for every map this service
     * creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26, notifications need a channel. Its id "audio_cache" must match the one used
        // in getNotificationBuilder. The channel is created with low importance, hidden on the
        // lock screen, and without badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The field initializer has already built a map, but without internalStatusListener. This
        // replaces a null or EMPTY map and then attaches the listener, so status changes stamp
        // lastChangeTime.
        if (audioCache == null || audioCache == AudioCacheMap.EMPTY) {
            audioCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        audioCache.statusListener = internalStatusListener;

        // Each receiver is registered once per instance, and onDestroy unregisters it and sets it
        // back to null. The filters add CATEGORY_DEFAULT, which every broadcast sent by this class
        // also carries.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // The service starts with no save and no plain load in flight.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loaderFilename = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Dispatches on the action string; START and SET_ITEM change nothing. START_NOT_STICKY means
     * the system does not recreate the service after killing it just to deliver an empty restart.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.action.START")) {
        }
        if (action.equals("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
            // A missing or empty FILENAME falls back to currentFilename. If both are empty,
            // loadFile ignores the request.
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            loadFile(filename);
        }
        if (action.equals("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // With ONLY_IF_CHANGED true, the save runs only when lastChangeTime > lastSaveTime;
            // when the extra is absent or false, it always runs. startSave still skips a name that
            // is already being saved.
            if (!(intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.ONLY_IF_CHANGED", false)) || isChangedSinceSave()) {
                saveCurrent(filename);
            }
        }
        if (action.equals("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.action.SET_ITEM")) {
            // Nothing to do for this action.
        }

        if (action.equals("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.action.DOWNLOAD")) {
            String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI");
            // The extras are passed straight to startDownload, and its boolean result is
            // discarded.
            startDownload(url,
                    intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUTOPLAY_INTENT"));
        }

        if (action.equals("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.action.DELETE")) {
            String url = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI");
            // The boolean result of delete is discarded; the outcome reaches listeners through
            // DELETED or ERROR broadcasts.
            delete(url);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * The receivers are unregistered before saveIfChanged runs, so no SAVED result from a save
     * started here is handled by this instance. Afterwards audioCache is null, and the public
     * accessors return their defaults: false, "", or CacheItem.empty().
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loaderFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        if (audioCache != null) {
            audioCache.statusListener = null;
            audioCache.deleteListener = null;
        }
        audioCache = null;

        super.onDestroy();
    }

    /**
     * Returning true makes the system call onRebind, rather than onBind, when clients bind again
     * after all have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Every bind gets a new ServiceBinder built around this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * This must stay above the audioCache field. Field initializers run in textual order,
     * so declaring it later would hand a null listener to the first AudioCacheMap.
     */
    private AudioCacheMap.OnDeleteListener deleteListener = new AudioCacheMap.OnDeleteListener() {
        // Called by maps that carry this listener. A true result broadcasts DELETED with the URL
        // and path. A false result broadcasts ERROR with the formatted "unable to delete" message
        // and the URL in FILE.
        @Override
        public void onDelete(String url, String path, boolean result) {
            if (result) {
                broadcastDeleted(url, path);
            } else {
                broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Becomes null in onDestroy. switchTo, mergeAndDelete and onCreate replace it, and every
     * public accessor checks it for null before use.
     */
    private AudioCacheMap audioCache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), deleteListener);

    /**
     * Each call raises the count and posts the same notification id, so concurrent downloads share
     * one foreground notification.
     */
    private void showForeground(Notification foregroundNotification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, foregroundNotification);
    }

    /**
     * The count is clamped at 0, so extra finishes cannot push it negative. At zero, pending
     * changes are saved, and stopForeground(true) also removes the notification.
     */
    private void onDownloadFinished() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    // Hands a download that belongs to another cache file over to the updater service.
    private void broadcastDownloadedToCache(String cacheFilename, String url, String path, Intent sourceIntent) {
        // The extras of the source intent are copied first, and then AUDIO_CACHE_FILENAME, KEY and
        // PATH are put on top. startForegroundService requires the started service to call
        // startForeground soon after on API 26 and later.
        if (cacheFilename != null && !cacheFilename.isEmpty() && url != null && !url.isEmpty() && path != null && !path.isEmpty()) {
            Intent intent = new Intent("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCacheUpdater.action.SET_DOWNLOADED",
                    null, getApplicationContext(), AudioCacheUpdater.class);
            if (sourceIntent != null) {
                intent.putExtras(sourceIntent.getExtras());
            }
            intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUDIO_CACHE_FILENAME", cacheFilename);
            intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.KEY", url);
            intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.PATH", path);
            ContextCompat.startForegroundService(AudioCacheService.this, intent);
        }
    }

    /**
     * A null or empty filename is ignored. A null map removes the entry for that name instead of
     * storing it.
     */
    public static void register(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(filename, map);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, for an unregistered name, and before any register
     * call has created the registry.
     */
    public static AudioCacheMap lookup(String filename) {
        AudioCacheMap map = null;
        if (filename != null && filename.length() > 0) {
            if (cacheMaps != null) {
                map = cacheMaps.get(filename);
            }
        }
        return map;
    }

    /**
     * Writes "notfound_" plus the filename as true into the private "AudioCacheService"
     * preferences; apply writes in the background. Nothing in this class clears the flag, so
     * loadAndMerge skips that name from then on.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                if (preferencesEditor != null) {
                    preferencesEditor.putBoolean("notfound_" + filename, true);
                    preferencesEditor.apply();
                }
            }
        }
    }

    /**
     * The map is registered under filename before AudioCacheSaver is started with only the name in
     * the intent. A save under a different name replaces savingFilename, so results of the earlier
     * save no longer match.
     */
    private void startSave(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFilename)) {
            Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
            AudioCacheService.register(filename, map);
            intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME", filename);
            savingFilename = filename;
            ContextCompat.startForegroundService(AudioCacheService.this, intent);
        }
    }

    /**
     * Makes filename current. If a map is registered under it, that map gets this service's
     * listeners, absorbs the old map through mergeFrom when saveCurrent is true and the maps
     * differ, and replaces audioCache. If none is registered, a fresh empty map is registered and
     * the file is loaded into it.
     */
    private void switchTo(String filename, boolean saveCurrent) {
        AudioCacheMap existingMap = lookup(filename);
        if (existingMap == null) {
            audioCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            audioCache.statusListener = internalStatusListener;
            AudioCacheService.register(filename, audioCache);
            // When this load returns LOADED for currentFilename, switchTo runs again and finds the
            // map registered above.
            loadFile(filename);
        } else {
            existingMap.deleteListener = deleteListener;
            existingMap.statusListener = internalStatusListener;
            if (saveCurrent && audioCache != null && existingMap != audioCache) {
                existingMap.mergeFrom(audioCache);
            }
            audioCache = existingMap;
        }
        currentFilename = filename;
    }

    /**
     * Works only on a non-current name that has a registered map. That map gets mergeFrom with the
     * current map, becomes audioCache and is registered under currentFilename; register ignores
     * this if currentFilename is empty. The file on disk is then deleted, the name is marked not
     * found and unregistered, and the method returns true.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean mergeAndDelete(String filename) {
        boolean didDelete = false;
        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
            AudioCacheMap map = AudioCacheService.lookup(filename);
            if (map != null) {
                if (map != null) {
                    map.deleteListener = deleteListener;
                    map.statusListener = internalStatusListener;
                    if (map != audioCache && audioCache != null) {
                        map.mergeFrom(audioCache);
                    }
                    audioCache = map;
                    AudioCacheService.register(currentFilename, audioCache);
                }

                // getFileStreamPath resolves the name inside the app's private files directory.
                // The delete runs in FileDeleteTask, and the registry entry is removed without
                // waiting for it.
                File file = getFileStreamPath(filename);
                String pathString = file.getAbsolutePath();
                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.OnDeleteFinished() {
                        @Override
                        public void onFinished(boolean result) {
                            // The result of deleting the merged file is not used.
                        }
                    }).execute(new String[]{pathString});
                }
                markNotFound(this, filename);
                AudioCacheService.register(filename, null);
                didDelete = true;
            }
        }
        return didDelete;
    }

    /**
     * Attached to every map that becomes audioCache. Each status change stamps lastChangeTime,
     * broadcasts STATUS_CHANGE, and is passed on to statusListener when one is set.
     */
    private AudioCacheManager.StatusListener internalStatusListener = new AudioCacheManager.StatusListener() {
        @Override
        public void onStatusChanged(String url, CacheItem.State state) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(url, state);
            if (statusListener != null) {
                statusListener.onStatusChanged(url, state);
            }
        }
    };

    /**
     * Always saves under currentFilename; when that is empty, startSave does nothing.
     */
    private void saveIfChanged() {
        if (isChangedSinceSave()) {
            startSave(currentFilename, audioCache);
        }
    }

    private void broadcastAlreadyInCache(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI", url);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Equal stamps count as unchanged, so a fresh service with both values at 0 reports no
     * changes.
     */
    private boolean isChangedSinceSave() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * The builder is created once and reused, and both startDownload and PROGRESS updates change
     * its content text. startDownload sets it to "", which clears the file name shown for an
     * earlier download.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Removing the last URL sets the set back to null, which keeps the null-when-empty rule that
     * isDownloading relies on.
     */
    private void removeDownloading(String url) {
        if (downloadingSet != null) {
            downloadingSet.remove(url);
            if (downloadingSet.isEmpty()) {
                downloadingSet = null;
            }
        }
    }

    // Returns the part of a path after the last '/' or, failing that, the last '\'.
    private static String fileNameOf(String path) {
        // Example: for "a/b\c.mp3", the last '/' is at index 1, giving "b\c.mp3". The backslash is
        // used only when no '/' exists, and a path with neither character is returned whole.
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        if (index < 0) {
            index = path.lastIndexOf('\\');
        }
        if (index >= 0) {
            index++;
            path = path.substring(index);
        }
        return path;
    }

    /**
     * Saves audioCache under the given name, which is not always currentFilename; SAVE_CACHE can
     * pass any FILENAME.
     */
    private void saveCurrent(String filename) {
        startSave(filename, audioCache);
    }

    /**
     * ArraySet ignores a URL that is already present, so repeated DOWNLOADING results do not
     * create duplicates.
     */
    private void addDownloading(String url) {
        if (downloadingSet == null) {
            downloadingSet = new ArraySet<>();
        }
        downloadingSet.add(url);
    }

    /**
     * Optional outside listener that internalStatusListener forwards every status change to when
     * it is non-null.
     */
    private StatusListener statusListener;

    /**
     * This and the three setters below pass straight through to audioCache and do nothing once
     * onDestroy has cleared it.
     */
    public final void setProgress(final String url, final int progress) {
        if (audioCache != null) {
            audioCache.setProgress(url, progress);
        }
    }

    public final void setProgress(final String url, final int progress, final CacheItem.State state) {
        if (audioCache != null) {
            audioCache.setProgress(url, progress, state);
        }
    }

    public final void setState(final String url, final CacheItem.State state) {
        if (audioCache != null) {
            audioCache.setState(url, state);
        }
    }

    public final void setCached(final String url, final boolean value) {
        if (audioCache != null) {
            audioCache.setCached(url, value);
        }
    }

    /**
     * Returns true without a new request when the URL is already downloading, or when it is cached
     * and its file exists; in that case the state becomes READY and ALREADY_IN_CACHE is sent.
     * Otherwise it queues a FileDownloader request and returns true. It returns false when
     * audioCache is null, the URL is null or empty, or storage is not mounted.
     */
    public final boolean startDownload(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isDownloading(url)) {
            return true;
        }
        if (audioCache != null && url != null && url.length() > 0) {
            // overwrite only skips this check. The OVERWRITE extra sent to the downloader below is
            // false in every case.
            if (!overwrite && audioCache.isCached(url)) {
                String path = audioCache.getPath(url);
                File checkFile = new File(path);
                if (checkFile.exists()) {
                    audioCache.setState(url, CacheItem.State.READY);
                    broadcastAlreadyInCache(url, path);
                    return true;
                }
            }
            if (StorageUtils.isMounted()) {
                audioCache.setState(url, CacheItem.State.QUEUED);
                // The cache directory is created before the download, and the mkdirs result is not
                // checked. The temp path is stored on the item, while the downloader is given the
                // final path in TO_PATH.
                new File(audioCache.getDirectory()).mkdirs();
                String tempPath = audioCache.getTempPath(url);
                audioCache.setTempPath(url, tempPath);
                Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI", url);
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH", audioCache.getPath(url));
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUTOPLAY", autoplay);
                // The request is tagged with the file that is current now. If setCurrent switches
                // files before the result arrives, the result no longer matches currentFilename
                // and is forwarded to the updater for the tagged file.
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.OVERWRITE", false);
                // Responses of type text/html are listed as unacceptable for the downloader.
                ArrayList<String> unacceptables = new ArrayList<>();
                unacceptables.add("text/html");
                intent.putStringArrayListExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.UNACCEPTABLE_MIME_TYPES", unacceptables);
                // The foreground count rises once per queued request, before the downloader
                // service starts. The URL joins downloadingSet so that a second call returns
                // early.
                showForeground(getNotificationBuilder().setContentText("").build());
                startService(intent);
                addDownloading(url);
                return true;
            }
        }
        return false;
    }

    /**
     * Plain request: no overwrite, no autoplay and no PendingIntent.
     */
    public final boolean download(String url) {
        return startDownload(url, false, false, null);
    }

    /**
     * A cancel is sent only for items in QUEUED or DOWNLOADING state. The outcome comes back as a
     * CANCELLED broadcast, which FileDownloaderReceiver handles.
     */
    public final void cancelDownload(String url) {
        if (audioCache != null && url != null && url.length() > 0) {
            CacheItem.State itemState = audioCache.getState(url);
            if (itemState == CacheItem.State.QUEUED || itemState == CacheItem.State.DOWNLOADING) {
                Intent cancelIntent = new Intent("com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI", url);
                cancelIntent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TIMESTAMP", System.currentTimeMillis());
                cancelIntent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(cancelIntent);
            }
        }
    }

    /**
     * Returns true whenever storage is mounted and the URL is cached, even if the path is empty or
     * the file delete is still running. A missing file is unmarked at once with no broadcast. An
     * existing file is unmarked, and DELETED or ERROR is broadcast, only when FileDeleteTask
     * reports back.
     */
    public final boolean delete(String url) {
        if (audioCache != null && url != null && url.length() > 0) {
            if (StorageUtils.isMounted()) {
                if (audioCache.isCached(url)) {
                    String path = audioCache.getPath(url);
                    if (path != null && path.length() > 0) {
                        File file = new File(path);
                        if (file.exists()) {
                            new FileDeleteTask(new FileDeleteTask.OnDeleteFinished() {
                                @Override
                                public void onFinished(boolean result) {
                                    if (result) {
                                        audioCache.setCached(url, false);
                                        audioCache.setState(url, CacheItem.State.READY);
                                        broadcastDeleted(url, path);
                                    } else {
                                        broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            }).execute(new String[]{path});
                        } else {
                            audioCache.setCached(url, false);
                            audioCache.setState(url, CacheItem.State.READY);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This and the lookups below read from audioCache and fall back to an empty item, false or ""
     * when it is null.
     */
    public final CacheItem getItem(String url) {
        if (audioCache != null) {
            return audioCache.getItem(url);
        } else {
            return CacheItem.empty();
        }
    }

    public final boolean isTracked(String url) {
        if (audioCache != null) {
            return audioCache.isTracked(url);
        } else {
            return false;
        }
    }

    public final boolean isCached(String url) {
        if (audioCache != null) {
            return audioCache.isCached(url);
        } else {
            return false;
        }
    }

    public final String getPath(String url) {
        if (audioCache != null) {
            return audioCache.getPath(url);
        } else {
            return "";
        }
    }

    public final String getFileName(String url) {
        if (audioCache != null) {
            return audioCache.getFileName(url);
        } else {
            return "";
        }
    }

    /**
     * True only for a non-null URL present in a non-null downloadingSet.
     */
    final boolean isDownloading(String url) {
        return downloadingSet != null && url != null && downloadingSet.contains(url);
    }

    /**
     * Asks AudioCacheLoader to load filename with MERGE_AND_DELETE, unless the name is flagged not
     * found or is the current file. loaderFilename is not touched, so this load does not disturb
     * the tracking of a plain load. Its LOADED result leads to mergeAndDelete.
     */
    public final void loadAndMerge(final String filename) {
        boolean shouldLoad = false;
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                SharedPreferences preferences = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (preferences != null) {
                    notFound = preferences.getBoolean("notfound_" + filename, false);
                }
            }
            if (!notFound) {
                if (!filename.equals(currentFilename)) {
                    shouldLoad = true;
                }
            }
            if (shouldLoad) {
                Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME", filename);
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * A null or empty name is ignored, and asking again for the file already being loaded sends
     * nothing.
     */
    final void loadFile(final String filename) {
        if (filename != null && filename.length() > 0) {
            // Requesting a different file replaces loaderFilename, so CANCELLED and ERROR results
            // for the earlier file no longer match. A file still being saved waits for its save.
            if (filename.equals(savingFilename)) {
                pendingFilename = filename;
            } else if (!filename.equals(loaderFilename)) {
                Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
                intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME", filename);
                loaderFilename = filename;
                startService(intent);
                if (filename.equals(pendingFilename)) {
                    pendingFilename = "";
                }
            }
        }
    }

    /**
     * Example: current "a", setCurrent("b") registers the map under "a", starts a save of "a",
     * then switches to "b" without merging. With no current name, switchTo merges, so entries
     * collected before any file was named carry into a registered map for "b". Asking for the
     * current name returns at once, and an empty name is ignored.
     */
    public final void setCurrent(String filename) {
        if (filename.length() > 0) {
            if (audioCache == null) {
                switchTo(filename, false);
            } else {
                if (filename.equals(currentFilename)) {
                    return;
                }
                if (currentFilename == null || currentFilename.length() <= 0) {
                    switchTo(filename, true);
                } else {
                    AudioCacheService.register(currentFilename, audioCache);
                    saveCurrent(currentFilename);
                    switchTo(filename, false);
                }
            }
        }
    }

    public final String getCacheDirectory() {
        if (audioCache != null) {
            return audioCache.getDirectory();
        } else {
            return "";
        }
    }

    /**
     * Each helper from here on sends an AudioCache.broadcast action with CATEGORY_DEFAULT through
     * the local manager, so only receivers in this process with a matching filter get it.
     */
    final void broadcastLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent for both downloader and updater results, with the source URL and the saved path.
     */
    final void broadcastDownloaded(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI", url);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastDownloading(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI", url);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI", url);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The state goes out as its enum name, and the URL is carried in the FILE extra, not FROM_URI.
     */
    void broadcastStatusChange(String url, CacheItem.State state) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.STATUS", state.name());
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILE", url);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The message itself is put in the FILE extra, unlike the two-argument form, which uses
     * ERROR_MESSAGE for the message and FILE for the URL.
     */
    void broadcastErrorMessage(String message) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILE", message);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String url, String message) {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILE", url);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used when no message is known. FILE is set to an empty string, so receivers always find the
     * extra present.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }
}
