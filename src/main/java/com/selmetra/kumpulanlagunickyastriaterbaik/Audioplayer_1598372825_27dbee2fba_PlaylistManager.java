/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through in-process local broadcasts. onHandleIntent picks a branch by
 * action: LOAD reads a file through PlaylistLoader and rejects it if too old, EXPAND builds a
 * larger playlist from the current one plus four string-array resources, and SAVE writes the
 * current playlist. Every state change goes through setStatus, which updates both a volatile field
 * and a SharedPreferences entry, so the static helpers can check progress from other components.
 * The loaded or expanded playlist is kept in a static field shared by all instances. CANCEL is
 * handled in onStartCommand on the main thread, so it reaches a loader or expander that is already
 * running instead of waiting in the queue behind it.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.selmetra.kumpulanlagunickyastriaterbaik.Playlist.PlaylistExpander;
import com.selmetra.kumpulanlagunickyastriaterbaik.Playlist.PlaylistLoader;
import com.selmetra.kumpulanlagunickyastriaterbaik.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598372825_27dbee2fba_PlaylistManager extends IntentService {
    /**
     * Prefix for the action and broadcast names; the extras and the preference file name below
     * write out their own prefixes instead.
     */
    public static String getActionPrefix() {
        return "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_27dbee2fba.PlaylistManager.";
    }

    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    public static final String EXTRA_STATUS = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.STATUS";

    public static final String EXTRA_FILENAME = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.FILENAME";

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_FILES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.selmetra.kumpulanlagunickyastriaterbaik" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day and still fits in int arithmetic; it
     * applies when a LOAD intent has no max-age extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * Written on the worker thread and read by onDestroy and broadcastError, so it is volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced on every load and save; onStartCommand and onDestroy mark it cancelled from the
     * main thread.
     */
    private volatile PlaylistLoader loader;

    private volatile PlaylistExpander expander;

    /**
     * Set by CANCEL and never reset in this class, so later LOAD and EXPAND requests in the same
     * instance report a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives the service instance; EXPAND and SAVE read it and fail with
     * ERROR_EXPANDING or ERROR_SAVING while it is still null.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcastManager;

    /**
     * Preference file in which setStatus persists the status under STATUS_KEY.
     */
    public static final String PREFS_NAME = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_27dbee2fba.PlaylistManager";

    public static final String STATUS_KEY = "STATUS";

    static Intent createLoadIntent(Context context, String fileName) {
        final Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1598372825_27dbee2fba_PlaylistManager.class);

        i.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the staleness check, because loadPlaylist compares ages only
        // when maxAgeMillis > 0, so the file is accepted however old it is.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return i;
    }

    /**
     * Returns UNKNOWN when no status has been stored; otherwise valueOf maps the constant name
     * written by saveStatus back to the enum.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so they work without
     * a reference to a running service.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. When the
     * loader reports cancelled or failed, no status is set here, so the LOADING status set by
     * onHandleIntent remains.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        // Taken before the read, so the age is measured from the start of the request rather than
        // from the end of the read.
        final long startTime = System.currentTimeMillis();

        Playlist result = null;

        loader = new PlaylistLoader();

        if (loader != null) {
            try {
                loader.read(this, fileName);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: with the default 86,400,000 ms limit, a timestamp 90,000,000 ms
                    // before startTime gives an age above the limit, so the result is STALE and
                    // null. A timestamp after startTime gives a negative age and is also treated
                    // as STALE.
                    final long playlistAge = startTime - loader.timestamp;

                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told here, before onHandleIntent stores the playlist
                        // with setCurrentPlaylist.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // Must be caught before IOException, its superclass; the reverse order does not
                // compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty name fails at once, without creating a loader.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);

            return;
        }

        // Set before the loader is replaced, so onDestroy sees SAVING and does not mark this write
        // as cancelled.
        setStatus(PlaylistStatus.SAVING);

        loader = new PlaylistLoader(playlist);

        if (loader == null) {
            return;
        }

        try {
            loader.write(this, fileName);

            setStatus(PlaylistStatus.SAVED);

            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Keeps the field and the persisted copy in step; commit writes before it returns, so
     * readStatus sees the new value right after.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());

                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the current status so that receivers can tell which failure occurred. Every caller
     * therefore calls setStatus before this method.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();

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

    public Audioplayer_1598372825_27dbee2fba_PlaylistManager() {
        super("Audioplayer_1598372825_27dbee2fba_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled, because every handler path broadcasts through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left unmarked; only a loader that is still pending or running is
        // flagged CANCELLED.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without any change to the status.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        final Resources resources = getResources();
        final String fileName;

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            fileName = intent.getStringExtra(EXTRA_FILENAME);

            // A missing extra falls back to the one-day default, while createLoadIntent passes 0
            // to turn the check off.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            Playlist playlist = null;

            if (fileName != null && !"".equals(fileName)) {
                playlist = loadPlaylist(fileName, maxAgeMillis);

                // The load counts as cancelled if the service flag, the loader's own state or an
                // expander left over from an earlier EXPAND in this instance says so.
                if (!cancelled && (loader == null || !loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (playlist != null) {
                        final Intent broadcast = new Intent();

                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast, so a receiver that calls getCurrentPlaylist
                        // sees the new playlist.
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra(EXTRA_FILENAME, fileName);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        final Intent broadcast = new Intent();

                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Holds whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
                        // LOADING when the loader failed without throwing.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, fileName);

                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
            } else {
                // Reached when the filename extra is missing or empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Keeps the playlist from before expansion, which AudioService.onPlaylistExpanded
            // receives, while the built playlist becomes the current one.
            final Playlist sourcePlaylist = currentPlaylist;
            Playlist playlist = sourcePlaylist;

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

                return;
            }

            final String playlistId = playlist.id;
            // Four resource IDs for parallel string arrays that go to addTracks in the order
            // files, titles, descriptions, track types.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            fileName = intent.getStringExtra(EXTRA_FILENAME);
            boolean saveAfterExpansion = false;

            // A null name passes this check, since "".equals(null) is false; if saving is
            // requested, savePlaylist then rejects the null name with ERROR_SAVING.
            if (!"".equals(fileName)) {
                saveAfterExpansion = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            // An earlier CANCEL stops the request before any resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);

                return;
            } else if (playlist == null) {
                playlist = null;
            } else if (resources == null) {
                playlist = null;
            } else if ((this.expander = new PlaylistExpander(playlist.id, playlist.title)) != null) {
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                this.expander.creator = playlist.creator;
                this.expander.info = playlist.info;
                this.expander.annotation = playlist.annotation;
                this.expander.image = playlist.image;

                playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
            } else {
                playlist = null;
            }

            // A cancel that arrives during addTracks or build takes priority over a non-null
            // result.
            if (this.expander != null && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (playlist != null) {
                // EXPANDED is set first; an optional save then moves the status on to SAVING and
                // then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(sourcePlaylist);

                if (playlist != null) {
                    final Intent broadcast = new Intent();

                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    setCurrentPlaylist(playlist);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                    broadcastManager.sendBroadcast(broadcast);
                }

                if (saveAfterExpansion) {
                    // Saves the expanded playlist, not the source, under the name from this
                    // intent.
                    savePlaylist(playlist, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // Writes whatever is current, so a LOAD, an EXPAND or setCurrentPlaylist has to come
            // first.
            final Playlist playlist = currentPlaylist;

            fileName = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, fileName);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so flags set here are seen by work
        // already under way; the CANCEL intent itself still reaches onHandleIntent later, where it
        // does nothing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Asks the service to stop once the running work has been flagged.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Package-visible, so other classes can set the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
