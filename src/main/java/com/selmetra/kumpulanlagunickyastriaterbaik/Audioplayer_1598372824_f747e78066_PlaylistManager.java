/*
 * Runs as a background IntentService that loads, expands and saves one playlist request at a time
 * and reports each outcome through local broadcasts. Callers send intents carrying the ACTION_*
 * strings, and createLoadIntent builds a load. onHandleIntent dispatches to loadPlaylist, the
 * expand branch or savePlaylist. Each step records progress through setStatus, both in a volatile
 * field and in shared preferences, so readStatus and the isLoading/isSaving checks work from other
 * components. A successful load or expand stores its result in the static currentPlaylist, which
 * expand and save then read. Cancel arrives on the main thread in onStartCommand and flags the
 * loader and expander, so the worker thread stops at its next check.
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

public class Audioplayer_1598372824_f747e78066_PlaylistManager extends IntentService {

	/**
	 * PACKAGE names the shared-preferences file and prefixes the action and broadcast strings,
	 * while CLASSNAME prefixes only the extra keys, so receivers must read extras with these exact
	 * keys.
	 */
	private static final String PACKAGE = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_f747e78066.PlaylistManager";
    private static final String CLASSNAME = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager";

    // Playlist status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Input actions to this IntentService
    private static final String ACTION_LOAD = PACKAGE + ".action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE + ".action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE + ".action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE + ".action.CANCEL";

    // Broadcast actions initiated by this IntentService
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = PACKAGE + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = PACKAGE + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = PACKAGE + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_ERROR = PACKAGE + ".broadcast.ERROR";

    // Extra keys
    private static final String EXTRA_FILENAME = CLASSNAME + ".extra.FILENAME";
    /**
     * Resource ids for the expand request; an absent extra reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID = CLASSNAME + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = CLASSNAME + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = CLASSNAME + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = CLASSNAME + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = CLASSNAME + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * A value of zero or less turns the staleness check off in loadPlaylist. When the extra is
     * absent, onHandleIntent falls back to one day, but createLoadIntent always sends 0.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = CLASSNAME + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = CLASSNAME + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = CLASSNAME + ".extra.PLAYLIST_ID";

    // The playlist most recently loaded, expanded or set
    private static Playlist currentPlaylist = null;

    /**
     * loader is replaced by each load and each save, and expander by each expand. onStartCommand
     * and onDestroy read them on the main thread while the worker thread writes them, hence
     * volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    /**
     * Set only by a cancel intent and not cleared anywhere here, so once set it stays true for the
     * rest of this service instance.
     */
    private volatile boolean cancelled;

    public Audioplayer_1598372824_f747e78066_PlaylistManager() {
        super("Audioplayer_1598372824_f747e78066_PlaylistManager");
    }

    /**
     * Returns PACKAGE with a trailing dot, which every action and broadcast string above starts
     * with.
     */
    public static String getPackagePrefix() {
        return PACKAGE + ".";
    }

    /**
     * Returns the playlist most recently loaded, expanded or set.
     *
     * @return The playlist most recently loaded, expanded or set
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code supply the playlist that a later expand or save acts on. The field is
     * static, so it is shared by every instance of this service in the process.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading here, and isSaving below also counts EXPANDING, because an
     * expand can end with a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the persisted status, so it works without a running service instance. It returns
     * UNKNOWN when no status has been stored yet, and valueOf throws if the stored name matches no
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String key = "STATUS";
        SharedPreferences preferences = context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(key)) {
            status = PlaylistStatus.valueOf(preferences.getString(key, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any onHandleIntent runs, because every branch there sends its result
        // through broadcaster.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = (Playlist.PlaylistLoader.LoaderState.CANCELLED);
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancel a file read or expand operation if necessary
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = (Playlist.PlaylistLoader.LoaderState.CANCELLED);
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Load
            if (ACTION_LOAD.equals(action)) {
                // Status is stored first, so isLoading reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                // The name of the playlist file to load. Cannot be null.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // How long before a saved playlist file is considered stale
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty name ends in ERROR_LOADING, and the error broadcast then carries
                // no filename extra when the name is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Load the playlist
                final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Don't proceed further if the load operation was cancelled
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The playlist is null when the file is stale, missing or unreadable. The
                // not-loaded broadcast carries the status loadPlaylist left, such as STALE or
                // NOT_FOUND, so receivers can tell these cases apart.
                if (playlist != null) {
                    // Send a broadcast that the playlist was loaded
                    Intent loaded = new Intent();
                    loaded.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set the new current playlist
                    setCurrentPlaylist(playlist);
                    loaded.putExtra(EXTRA_FILENAME, filename);
                    loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(loaded);
                } else {
                    // The playlist could not be loaded
                    Intent notLoaded = new Intent();
                    notLoaded.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                    notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoaded.putExtra(EXTRA_STATUS, status.name());
                    notLoaded.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(notLoaded);
                }
            }
            // Expand
            else if (ACTION_EXPAND.equals(action)) {
                // Expand builds a new playlist from the current one plus tracks read from
                // string-array resources named in the intent.
                setStatus(PlaylistStatus.EXPANDING);
                // Do we have a playlist to expand?
                Playlist sourcePlaylist = getCurrentPlaylist();
                // With no current playlist there is nothing to extend, so the branch ends in
                // ERROR_EXPANDING with neither a filename nor an id in the broadcast.
                if (sourcePlaylist != null) {
                    // Yes
                    String oldId = sourcePlaylist.id;
                    // The string-array resources containing the data used to describe each track
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // The file to which to write the expanded playlist
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this empty-string test. If saving is also requested,
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist playlist = null;
                    // Don't proceed further if the expand operation was cancelled
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {
                        // Expand the playlist
                        Resources res = getResources();
                        if (res != null) {
                            // Storing the new expander in the field lets a cancel reach this
                            // build. The source playlist's metadata is copied onto it before the
                            // tracks are added.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.creator = sourcePlaylist.creator;
                                expander.info = sourcePlaylist.info;
                                expander.annotation = sourcePlaylist.annotation;
                                expander.image = sourcePlaylist.image;
                                playlist =
                                    expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Don't proceed further if the expand operation was cancelled
                    if (expander != null && expander.isCancelled()) {
                        // A cancel during the build discards the result. The error carries oldId,
                        // the source playlist's id.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldId);
                        return;
                    }
                    // Broadcast new playlist if the expand operation was successful
                    if (playlist != null) {
                        // AudioService is told about the source playlist before the expanded
                        // playlist replaces it as current.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(sourcePlaylist);
                        // Send a broadcast that the playlist was expanded
                        Intent expanded = new Intent();
                        expanded.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set the new current playlist
                        setCurrentPlaylist(playlist);
                        expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(expanded);
                        // Save the expanded playlist if requested to do so
                        if (saveAfter) {
                            // Reuses the same filename, moving the status from EXPANDED through
                            // SAVING to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when the resources were unavailable or the expander produced no
                        // playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            // Save
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is current. A null playlist or filename ends in ERROR_SAVING
                // inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                // The current playlist is the one saved
                Playlist playlist = getCurrentPlaylist();
                // The name of the file in which to save the playlist. Cannot be null.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            // Cancel
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Captures now before the read, so age is measured from when the request started. For example,
     * with maxAgeMillis 86400000 and a file timestamp 90000000 ms before now, age exceeds the
     * limit and the status becomes STALE. A negative age, from a timestamp in the future, also
     * counts as stale unless the check is off. A cancelled or failed read leaves the status at
     * LOADING and returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // How old is the playlist file?
                    long age = now - loader.timestamp;
                    // Is the playlist file stale?
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException must be caught before IOException, because it is a
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Wraps the playlist in a new loader that acts as the writer. Success broadcasts SAVED and
     * returns early, and every other path falls through to ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        Intent saved = new Intent();
        saved.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(saved);
    }

    /**
     * The status extra tells receivers which stage failed or was cancelled. Filename and id are
     * added only when they are known.
     */
    private void broadcastError(String filename, String oldId) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ACTION_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (oldId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, oldId);
        }
        broadcaster.sendBroadcast(error);
    }

    /**
     * The field serves this instance, including onDestroy and broadcastError, while the
     * preferences copy serves readStatus in other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns. This runs on the worker thread, not the main thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends a max age of 0, which turns the staleness check off, so any readable file is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1598372824_f747e78066_PlaylistManager.class);
        load.putExtra(EXTRA_FILENAME, filename);
        load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return load;
    }

}
