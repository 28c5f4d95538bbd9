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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared playlist one intent at a time on its
 * worker thread. A cancel request is handled on the main thread in onStartCommand. Results go out
 * as local broadcasts. The status is kept in a field and also persisted, so the static checks can
 * read it without an instance.
 */
public class Audioplayer_1598374636_1d52bce7f3_PlaylistManager extends IntentService {

    // Actions this IntentService can perform, e.g. ACTION_LOAD
    private static final String ACTION_LOAD =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.broadcast.ERROR";

    // Parameters: these can be passed as extra information in intents
    private static final String PARAM_FILENAME =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME";
    private static final String PARAM_MAX_AGE_MILLISECS =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PARAM_FILES_RES_ID =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILES_RES_ID";
    private static final String PARAM_TITLES_RES_ID =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PARAM_DESCRIPTIONS_RES_ID =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PARAM_TRACK_TYPES_RES_ID =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PARAM_SAVE_AFTER_EXPANDING =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PARAM_PLAYLIST_ID =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.PLAYLIST_ID";
    private static final String PARAM_STATUS =
            "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.STATUS";

    // Name of the shared preferences in which the status is stored
    private static final String PREFS_NAME =
            "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager";

    // Broadcaster: used to inform other components about PlaylistManager's results
    private LocalBroadcastManager broadcaster;

    // Playlist: the playlist which will be loaded, expanded and saved.
    private static Playlist sharedPlaylist;

    // The currently active loader
    private volatile PlaylistLoader loader;
    // The currently active expander
    private volatile PlaylistExpander expander;

    // Flag to signal that loading or expanding is cancelled
    private volatile boolean cancelled;

    // Status of the playlist manager.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1598374636_1d52bce7f3_PlaylistManager() {

        // The name passed to IntentService names its worker thread.
        super(Audioplayer_1598374636_1d52bce7f3_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates a new loading intent, defining all its parameters
     * @param context a context used to define the class of the service that will receive the intent
     * @param filename name of the indexing file
     * @return the loading intent
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1598374636_1d52bce7f3_PlaylistManager.class);
        loadIntent.putExtra(PARAM_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so loads started from here never
        // end as STALE. An intent without this extra gets the 24-hour default in onHandleIntent
        // instead.
        loadIntent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * This method performs the actual task of loading a playlist
     * @param filename filename to be loaded
     * @param maxAge the max age in millisecs that the JSON file can have: when a greater age is detected,
     *               it is not read and a STALE status is set; a value &lt;= 0 means
     *               no age check is performed.
     * @return the playlist read from file; NULL is returned in case of failure.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        loader = new PlaylistLoader();
        if (loader != null) {

            try {
                // Taken before the read, so the age is measured from when reading started, not
                // when it finished.
                long fileTime = System.currentTimeMillis();
                loader.read(this, filename);

                // if the loader has been cancelled or has failed in the meanwhile,
                // we simply exit the method doing nothing more
                if (loader.isCancelled() || loader.isFailed()) {
                    // No status is set here: a cancel becomes CANCELLED_LOADING in onHandleIntent,
                    // while a failure leaves the status at LOADING.
                    return null;
                }

                // Age of the file data, e.g. start 90,000,000 ms after loader.timestamp gives
                // fileTime 90,000,000, which exceeds the 86,400,000 ms default, so the result is
                // STALE.
                fileTime = fileTime - loader.timestamp;

                // when maxAge > 0, we check if the JSON file that was read is too old
                if (maxAge > 0 && (fileTime < 0 || fileTime > maxAge)) {
                    // A negative age (timestamp later than now) also counts as stale. The playlist
                    // stays null, so a NOT_LOADED broadcast follows.
                    setStatus(PlaylistStatus.STALE);
                } else {

                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // also shares the playlist with AudioService
                    AudioService.onPlaylistLoaded(playlist);
                }

            } catch (FileNotFoundException e) {

                // FileNotFoundException must stay ahead of its superclass IOException; reversed,
                // the compiler rejects this catch as unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {

                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns last stored playlist status (if any, otherwise PlaylistManager.PlaylistStatus.UNKNOWN)
     *
     * @param ctxw a valid context wrapper, e.g. an activity or the application itself
     * @return the PlaylistManager.PlaylistStatus stored in the app's internal shared preferences
     */
    static PlaylistStatus getStatus(ContextWrapper ctxw) {

        PlaylistStatus plStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctxw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {

            String strValue = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // Statuses are stored by enum name, so renaming a constant makes valueOf throw
            // IllegalArgumentException on a value persisted earlier.
            plStatus = PlaylistStatus.valueOf(strValue);
        }
        return plStatus;
    }

    // Prefix shared by the actions handled by the service
    public static String getActionPrefix() {

        // All ACTION_* and BROADCAST_* strings start with this prefix; the PARAM_* extras and
        // PREFS_NAME do not.
        return "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598374636_1d52bce7f3.PlaylistManager.";
    }

    // Classes of this package can be allowed to share a playlist with the service
    /*package*/ static void setCurrentPlaylist(Playlist playlist) {

        // Static, so the playlist outlives any one service instance. ACTION_EXPAND and ACTION_SAVE
        // both read it.
        sharedPlaylist = playlist;
    }

    /**
     * Saves a playlist
     * @param playlist source playlist
     * @param filename name of the target file
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // before calling the loader, we perform a check to avoid any potential NPEs
        if(playlist == null || filename == null || "".equals(filename)) {

            // Status is set before broadcastError because the error intent carries status.name().
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // While SAVING, onDestroy leaves the loader running so the write can finish.
        setStatus(PlaylistStatus.SAVING);

        // a loader built from a playlist is used for writing it
        loader = new PlaylistLoader(playlist);
        if (loader != null) {

            try {
                loader.write(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);

            } catch (IOException e) {

                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }

        }
    }

    /**
     * Sets the PlaylistManager.PlaylistStatus that will be returned by the service when
     * calling [.getStatus]
     */
    private void setStatus(final PlaylistStatus status) {

        // The field serves this instance; the preference serves other components through
        // getStatus.
        this.status = status;
        putStatusPref("STATUS", status);
    }

    /**
     * Sends a "playlist saved" notification
     */
    private void broadcastPlaylistSaved(String filename) {

        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sets an app preference corresponding to the provided key and PlaylistManager.PlaylistStatus
     *
     * @param status the specific status value that will be saved as a string representation
     * @param key    key to the Shared Preference which should be updated
     */
    private void putStatusPref(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call right after sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends an error notification
     * @param filename optional name of the file to which the error refers
     * @param playlistID optional ID of the playlist to which the error refers
     */
    private void broadcastError(String filename, String playlistID) {

        // Callers must call setStatus first: the broadcast reports the current status as its
        // reason.
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // the name of the relevant status is used as a human readable identification string
        intent.putExtra(PARAM_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(PARAM_FILENAME, filename);
        }
        if(playlistID != null) {
            intent.putExtra(PARAM_PLAYLIST_ID, playlistID);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {

        return sharedPlaylist;
    }

    /**
     * Checks the stored status, so as to assess if a playlist expansion is underway
     */
    static boolean isExpanding(ContextWrapper ctxw) {

        // Reads the persisted value, which survives the process; a task cut off mid-way leaves its
        // status until the next setStatus.
        return (getStatus(ctxw) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks the stored status, so as to assess if an action dealing with a playlist loading
     * or expanding is running
     * @see .isExpanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctxw) {

        PlaylistStatus currSt = getStatus(ctxw);
        return (currSt == PlaylistStatus.LOADING || currSt == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks the stored status, so as to assess if an action dealing with a playlist saving
     * or expanding is running
     * @see .isExpanding
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxw) {

        PlaylistStatus currSt = getStatus(ctxw);
        return (currSt == PlaylistStatus.SAVING || currSt == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Set here because every broadcast helper uses it, and onCreate runs before any
        // onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        /*
         * The loader shall be stopped if it is still at work, unless a playlist is being saved
         */
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {

            // A save is never interrupted here; only a pending or running load is cancelled.
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            // Runs on the worker thread; intents are handled strictly in arrival order.
            if(ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // The 24-hour default (86,400,000 ms) applies only when the extra is absent.
                final long maxAgeMillis = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, 24L * 60 * 60 * 1000);

                Playlist playlist = null;

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    // cancelled is written from the main thread, hence volatile.
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    /*
                     * When this operation has been cancelled, the service must stop here
                     */
                    if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {

                        // A cancel outranks the result: a playlist loaded meanwhile is discarded
                        // and not shared.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (playlist != null) {

                        /*
                         * offers the loaded playlist to the broadcast receiver, so that the
                         * callback activities can connect the adapter to it
                         */
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // preserve the playlist into our own static reference
                        sharedPlaylist = playlist;
                        broadcastIntent.putExtra(PARAM_FILENAME, filename);
                        broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);

                        // sharedPlaylist is already updated, so receivers calling
                        // getCurrentPlaylist get this playlist.
                        broadcaster.sendBroadcast(broadcastIntent);
                    } else {

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Possible reasons are STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
                        // the loader failed.
                        broadcastIntent.putExtra(PARAM_STATUS, status.name());
                        broadcastIntent.putExtra(PARAM_FILENAME, filename);

                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } else if(ACTION_EXPAND.equals(action)) {

                // ACTION_EXPAND works on sharedPlaylist, so a load or setCurrentPlaylist must come
                // first.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // get source playlist from the static reference
                Playlist srcPlaylist = sharedPlaylist;
                // if the source playlist is null, notify the broadcast receiver
                if(srcPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Kept for error broadcasts, which name the source playlist even when nothing is
                // built.
                String srcPlaylistID = srcPlaylist.id;

                // A missing resource id defaults to 0, for which getStringArray throws
                // Resources.NotFoundException, not caught here.
                final int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);

                // saving after expanding is only requested when a non-empty filename is given
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // A null filename passes this check; savePlaylist then ends with ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename) &&
                        intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false));

                /*
                 * When this operation has been cancelled, no expansion takes place
                 */
                if(cancelled) {

                    // Checked before any work, so a cancel already received skips expansion
                    // entirely.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylist.id);
                    return;

                } else if(srcPlaylist != null) {

                    Resources res = getResources();
                    if(res != null) {

                        expander = new PlaylistExpander(
                                srcPlaylist.id, srcPlaylist.title);
                        if (expander != null) {

                            final String[] pathsArray = res.getStringArray(filesResId);
                            final String[] titlesArray = res.getStringArray(titlesResId);
                            final String[] descriptionsArray = res.getStringArray(descriptionsResId);
                            final String[] trackTypesArray = res.getStringArray(trackTypesResId);

                            expander.creator = srcPlaylist.creator;
                            expander.info = srcPlaylist.info;
                            expander.annotation = srcPlaylist.annotation;
                            // Assignment shares the source's image string rather than copying it.
                            expander.image = srcPlaylist.image;

                            // first expander built from source sharedPlaylist
                            final PlaylistExpander srcPlExpander = expander.addTracks(pathsArray, titlesArray, descriptionsArray, trackTypesArray);
                            // then expanded playlist from built expander
                            playlist = srcPlExpander.build();
                        }
                    }
                }

                // Checked before the result, so a cancel during build discards a built playlist.
                if((expander != null && expander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylistID);

                } else if (playlist != null) {

                    // Set before broadcasting; with saveAfterExpanding the status then moves on to
                    // SAVING and SAVED.
                    setStatus(PlaylistStatus.EXPANDED);
                    // also shares the source playlist with AudioService
                    AudioService.onPlaylistExpanded(srcPlaylist);

                    /*
                     * offers the expanded playlist to the broadcast receiver, so that the
                     * callback activities can connect the adapter to it
                     */
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // preserve the playlist into our own static reference
                    sharedPlaylist = playlist;
                    broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);

                    broadcaster.sendBroadcast(broadcastIntent);

                    // Saving follows the EXPANDED broadcast, so receivers get EXPANDED before
                    // SAVED or the save error.
                    if(saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                }
                else {

                    // playlist expansion couldn't take place
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, srcPlaylistID);
                }

            } else if(ACTION_SAVE.equals(action)) {

                // Saves whatever sharedPlaylist holds now; null ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sharedPlaylist, intent.getStringExtra(PARAM_FILENAME));

            } else if(ACTION_CANCEL.equals(action)) {

                // cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null) {

            String action = intent.getAction();
            // a cancellation request is handled immediately, not queued
            if(ACTION_CANCEL.equals(action)) {

                // Runs on the main thread while onHandleIntent may be busy on the worker, which
                // polls this volatile flag.
                cancelled = true;
                // stops the loader, if still present
                if(loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                // stops the expander, if still present
                if(expander != null) {
                    expander.cancel();
                }

                // onDestroy() shall be called after this
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by super and reaches onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
