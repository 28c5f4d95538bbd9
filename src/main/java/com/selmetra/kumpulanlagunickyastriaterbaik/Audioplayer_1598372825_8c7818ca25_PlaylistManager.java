/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, so static helpers such as isLoadingOrExpanding
 * can query progress from any component without binding to the service. A successful load or
 * expansion replaces the static currentPlaylist, and later EXPAND and SAVE requests work on that
 * playlist, so one of them must succeed before those can. CANCEL is caught in onStartCommand on
 * the main thread and marks the running loader or expander cancelled, so onHandleIntent then
 * reports a CANCELLED status instead of a result.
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

public class Audioplayer_1598372825_8c7818ca25_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names are built by appending suffixes to this prefix, which
     * getActionPrefix returns to other classes.
     */
    private static final String ACTION_PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_8c7818ca25.PlaylistManager.";
    /**
     * CANCEL is acted on in onStartCommand on the main thread, not when its queued copy reaches
     * onHandleIntent, so it can interrupt work that is already running.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Load the Playlist file identified by the extra FILENAME.
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    // The Playlist that is currently loaded will be expanded with the tracks from the
    // string-array resources given in the extras.
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Saves currentPlaylist to the file named by FILENAME; a null current playlist or a null or
     * empty name ends in ERROR_SAVING.
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    // After loading, a broadcast is sent from this class to any interested listeners.
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    // The expand action as broadcast on completing
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent with the FILENAME extra after a write completes without an IOException.
     */
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    // When the -LOAD fails
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    // In case an error occurs somewhere.
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * The extra keys use a shorter prefix than the actions, so they cannot be built from
     * getActionPrefix; senders and receivers must use these exact strings.
     */
    private static final String EXTRA_FILENAME = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Written on the worker thread in loadPlaylist and savePlaylist and read on the main thread in
     * onStartCommand and onDestroy, hence volatile; it holds whichever loader or writer was
     * created last.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Broadcasts read this field for their STATUS extra, so setStatus has to run before each
     * broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing resets it, so after a CANCEL every later LOAD in the same service instance reports
     * CANCELLED_LOADING and every EXPAND stops before building.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Broadcasts sent through it reach only receivers registered with LocalBroadcastManager in
     * this process.
     */
    private LocalBroadcastManager broadcaster;

    // The playlist that was most recently loaded or expanded.
    private static Playlist currentPlaylist;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Static, so it outlives any one service instance; it is null until a load or expansion
     * succeeds in this process or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, not the instance field, so it works with no service running and
     * returns whatever was last committed, even from an earlier run.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Replaces the playlist that a later EXPAND or SAVE will operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audioplayer_1598372825_8c7818ca25_PlaylistManager() {
        super("Audioplayer_1598372825_8c7818ca25_PlaylistManager");
    }

    /**
     * A max age of 0 fails the greater-than-zero test in loadPlaylist, so any readable file is
     * accepted however old.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598372825_8c7818ca25_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // No age limit.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate runs before any intent is handled, and every broadcast
        // helper sends through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not marked cancelled while status is SAVING, so destroying the service
        // does not flag a write in progress; a pending or running expander is cancelled in every
        // case.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending()
                || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent works through the queue on a
        // worker thread, so this flags the running loader and expander at once instead of waiting
        // its turn.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            if (expander != null)
                expander.cancel();

            stopSelf();
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent passes over it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Status is committed before the extras are read, so isLoadingOrExpanding reports
                // true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Intents without this extra get one day (86,400,000 ms); createLoadIntent always
                // puts 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400 * 1000);

                // A missing or empty name fails at once with ERROR_LOADING; broadcastError leaves
                // out the filename extra when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation outranks the result: even a playlist that was read is not
                    // broadcast, and currentPlaylist keeps its old value.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (
                            expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    }
                    else {
                        // Reached when loadPlaylist returns null, for example on STALE or
                        // NOT_FOUND; the broadcast carries the status loadPlaylist left.
                        broadcastPlaylistNotLoaded(intent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion starts from the currently loaded playlist; with none, it goes straight
                // to ERROR_EXPANDING.
                Playlist newPlaylist = currentPlaylist;
                String playlistId = null;

                if (newPlaylist != null) {
                    playlistId = newPlaylist.id;
                    // All four resource ids default to 0, which is not a valid resource id for
                    // getStringArray, so senders must supply each one.
                    final int clientFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int clientTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int clientDescsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int clientTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check; savePlaylist then rejects it and
                    // broadcasts ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This flag only catches a CANCEL seen before building starts; one that
                    // arrives during building shows up later through expander.isCancelled.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, newPlaylist.id);
                        return;
                    }
                    else {
                        Resources resources = null;
                        if (newPlaylist != null)
                            resources = getResources();

                        if (resources != null) {
                            // The expander takes the current playlist's id and title, and the
                            // metadata copied below carries creator, info, annotation and image
                            // over to the result.
                            expander = new Playlist.PlaylistExpander(newPlaylist.id, newPlaylist.title);

                            if (expander != null) {
                                String[] clientFiles = resources.getStringArray(clientFilesResId);
                                String[] clientTitles = resources.getStringArray(clientTitlesResId);
                                String[] clientDescs = resources.getStringArray(clientDescsResId);
                                String[] clientTypes = resources.getStringArray(clientTypesResId);

                                expander.creator = newPlaylist.creator;
                                expander.info = newPlaylist.info;
                                expander.annotation = newPlaylist.annotation;
                                expander.image = newPlaylist.image;

                                playlist = expander.addTracks(clientFiles, clientTitles,
                                        clientDescs, clientTypes).build();
                            }
                        }
                    }

                    // Checked before the result, so a cancel that lands while tracks are added
                    // wins over a built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (playlist != null)
                            broadcastPlaylistExpanded(playlist);

                        // The save runs after the expanded broadcast, so listeners get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist the last load or expansion left in the static field.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled by onStartCommand()
            }
        }
    }

    /**
     * Returns null unless the file was read without being cancelled or failing and passed the age
     * check; status records which case happened.
     */
    private Playlist loadPlaylist(String filename, final long maxAgeMillis) {
        final long mostAllowedAgeMillisecs = maxAgeMillis;
        playlistFile = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (playlistFile != null) {
            try {
                // now is taken before reading, so time spent reading does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                playlistFile.read(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    final long lastModifiedTimestamp = playlistFile.timestamp;
                    final long ageMillis = now - lastModifiedTimestamp;

                    // With maxAge 86,400,000 and a file stamped 90,000,000 ms before now, age
                    // exceeds the limit and the result is STALE with no playlist; a timestamp in
                    // the future gives a negative age and is also STALE, and a maxAge of 0 or less
                    // skips the test.
                    if (mostAllowedAgeMillisecs > 0 && (ageMillis < 0 || ageMillis > mostAllowedAgeMillisecs))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        // Only on this path is a playlist built and AudioService told about it.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to yield NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null name and an empty name all end in ERROR_SAVING with an error
        // broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // playlistFile now holds a writer for this playlist, which onDestroy leaves unflagged
            // because status is SAVING.
            playlistFile = new Playlist.PlaylistLoader(playlist);

            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Field and preferences are updated together because broadcasts read the field while the
     * static queries read preferences.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Static and run on the caller's context, so any component can check progress; a missing key
     * reads as UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_8c7818ca25.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_8c7818ca25.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit blocks until the value is stored, and each setStatus call is made on the
                // worker thread inside onHandleIntent.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is replaced before sending, so a receiver that calls
            // getCurrentPlaylist gets this playlist.
            currentPlaylist = playlist;

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(Intent playlistInfoIntent) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status extra lets receivers tell apart the reasons a load produced no playlist, such
        // as STALE and NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, playlistInfoIntent.getStringExtra(EXTRA_FILENAME));
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must allow for either
     * extra being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist newPlaylist) {
        if (newPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As in broadcastPlaylistLoaded, the expanded playlist becomes current before the
            // broadcast goes out.
            currentPlaylist = newPlaylist;

            intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

}
