/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread, one
 * intent at a time, and reports each outcome through in-process LocalBroadcastManager broadcasts.
 * Each step records a PlaylistStatus both in the volatile status field and under the key STATUS in
 * a private SharedPreferences file. Other components can poll that value through readStatus,
 * isExpanding, isLoadingOrExpanding and isSavingOrExpanding without binding to the service. A
 * loaded or expanded playlist is kept in the static currentPlaylist, which expand and save then
 * read, so they only have something to work on after a successful load or a setCurrentPlaylist
 * call. Cancellation arrives through onStartCommand on the main thread and reaches the worker
 * through the volatile cancelled flag and the loader and expander fields.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598372824_0d9514c227_PlaylistManager extends IntentService {

    /**
     * Prefix of the four action strings and, through BROADCAST_BASE, of every broadcast action;
     * intents are matched against the full strings with equals, so changing it changes what
     * senders must use and receivers must filter on.
     */
    private static final String ACTION_BASE = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_0d9514c227.PlaylistManager.";

    private static final String EXTRA_BASE = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.";

    /**
     * Name of the private SharedPreferences file that holds the persisted status;
     * getPreferencesName exposes it so readers outside the service open the same file.
     */
    private static final String PREFERENCES_BASE = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_0d9514c227.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";

    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";


    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; the same field holds the reader during a load and the writer during a save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set to true only by a cancel request in onStartCommand; nothing in this class sets it back
     * to false, so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Starts as UNKNOWN in each new service instance; broadcastError and the not-loaded broadcast
     * copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1598372824_0d9514c227_PlaylistManager() {
        super("Audioplayer_1598372824_0d9514c227_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so this intent loads the file
     * however old it is; an intent without the extra falls back to the one-day default in
     * onHandleIntent.
     */
    static Intent buildLoadIntent(Context context, String playlistFileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598372824_0d9514c227_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, stale, unreadable, cancelled or failed. Only the
     * first three change the status; a cancelled or failed read leaves the status the caller set.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before read so the time spent reading does not count toward the age.
                long currentTimeMillis = System.currentTimeMillis();
                loader.read(this, playlistFileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: with maxAgeMillis 86400000 and a file timestamp 3600000 ms before
                    // now, age is 3600000 and the playlist is used. A timestamp later than now
                    // gives a negative age, which counts as stale unless maxAgeMillis is 0 or
                    // less.
                    long age = currentTimeMillis - loader.timestamp;
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the value last persisted by setStatus and returns UNKNOWN when there is no STATUS
     * entry yet, so it can reflect a service instance that has since stopped.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_BASE, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // PlaylistStatus constant; saveStatusPref stores enum names.
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getPreferencesName() {
        return PREFERENCES_BASE;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, goes straight to ERROR_SAVING. An IOException
     * from write also ends there, while a successful write returns early after broadcasting
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Static, so the playlist outlives the service stopping between intents and is shared with
     * getCurrentPlaylist callers in the same process; expand and save read it, while load and
     * expand replace it.
     */
    private static Playlist currentPlaylist;


    /**
     * Keeps the in-memory field and the persisted value in step; saveStatusPref uses commit, which
     * writes synchronously, so a readStatus call right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref("STATUS", status);
    }

    /**
     * Like broadcastError, this uses broadcastManager, which is set in onCreate, so it needs
     * onCreate to have run first.
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatusPref(String prefName, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_BASE, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(prefName, playlistStatus.name());
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Carries the current status name so the receiver can tell which step failed, for example
     * ERROR_SAVING or CANCELLED_EXPANDING; the file name and playlist id extras are added only
     * when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running, loader holds the writer, so it is left alone and the write can
        // finish. Otherwise a pending or running read is marked cancelled. The expander is
        // cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, so a load,
     * an expand and a save queued together run in that order, and each sees the currentPlaylist
     * left by the one before.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Recorded before the file name is checked, so isLoadingOrExpanding reports true
                // as soon as the request starts.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than one day (86400000 ms) count as stale;
                // buildLoadIntent passes 0 to skip that check.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Checked before the result because a cancelled read also returns null;
                    // checking first makes it report CANCELLED_LOADING instead of falling into the
                    // not-loaded branch.
                    if (cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() )) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        setCurrentPlaylist(playlist);
                        if (currentPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status sent here is whatever loadPlaylist left: STALE for an old
                        // file, NOT_FOUND, ERROR_LOADING, or still LOADING when the loader
                        // reported failure without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                // Expanding needs a playlist from an earlier load; without one, the request ends
                // at once with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist = null;
                // Kept before the loop so the error broadcasts below can name the playlist.
                String playlistId = playlist.id;

                final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty file name turns saving off whatever the extra says. A null name keeps
                // the extra's value, and savePlaylist then records ERROR_SAVING for it.
                final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Runs once. A cancel ends the request; each break skips to the result handling
                // below with expandedPlaylist still null.
                do {
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }

                    if (playlist == null) {
                        break;
                    }

                    Resources resources = getResources();

                    if (resources == null) {
                        break;
                    }

                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                    if (expander == null) {
                        break;
                    }

                    // The resource ids come from the intent extras and default to 0 when an extra
                    // is absent.
                    final String[] fileNames = resources.getStringArray(filesResourceId);
                    final String[] titles = resources.getStringArray(titlesResourceId);
                    final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                    final String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                    // Carries the source playlist's metadata over to the expanded one before
                    // build.
                    expander.creator = playlist.creator;
                    expander.info = playlist.info;
                    expander.annotation = playlist.annotation;
                    expander.image = playlist.image;

                    expandedPlaylist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();

                } while (false);

                // A cancel during addTracks or build wins over a built playlist, so a cancelled
                // expansion does not replace currentPlaylist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (expandedPlaylist != null) {
                        setCurrentPlaylist(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    // The save runs only after the expanded playlist is current and its broadcast
                    // has been sent. It moves the status on from EXPANDED to SAVING and then to
                    // SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Marks SAVING even when savePlaylist rejects its arguments and goes straight to
                // ERROR_SAVING; a null currentPlaylist, as before any load, ends that way.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches a
     * load or expand already running on the worker instead of waiting behind it. The cancel intent
     * still goes to super and later reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop; onDestroy then repeats the loader and expander
                // cancellation for anything still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
