/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, driven by LOAD,
 * EXPAND, SAVE and CANCEL action intents. Each step writes a PlaylistStatus both to the volatile
 * status field and to private SharedPreferences, so the static getStatus helpers can report
 * progress to other components without a service instance. Results go out as local broadcasts. A
 * loaded or expanded playlist replaces the static currentPlaylist, which EXPAND and SAVE then
 * read, so those actions need an earlier LOAD or setPlaylist. CANCEL is caught in onStartCommand
 * on the main thread, which flags the loader and expander, and the worker checks those flags after
 * its long steps.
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

public class Audioplayer_1598372824_36d721e0b3_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it on success, and
     * EXPAND and SAVE use it as their input.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Holds the last value passed to setStatus. broadcastError reads it to report why an operation
     * ended.
     */
    private volatile PlaylistStatus status;
    /**
     * Set only by onStartCommand for a CANCEL intent and never cleared, so every later LOAD or
     * EXPAND handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread replaces it while onStartCommand and onDestroy read it on
     * the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;

    public Audioplayer_1598372824_36d721e0b3_PlaylistManager()
    {
        super("Audioplayer_1598372824_36d721e0b3_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Sends max age 0, which turns off the staleness check in loadPlaylist because that check
     * needs maxAge > 0. A LOAD intent without this extra falls back to 86400000 ms instead.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.action.LOAD", null, context, Audioplayer_1598372824_36d721e0b3_PlaylistManager.class);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static void setPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an error
     * broadcast. An IOException from write takes the same path after printing its trace. Only a
     * successful write returns early with SAVED and a saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set before the preferences, so a broadcastError on the same thread reports the
     * new status.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        putStatus("STATUS", playliststatus);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus playliststatus)
    {
        // commit writes synchronously, so the stored status is already
        // updated when a broadcast sent afterwards is received.
        SharedPreferences sharedpreferences = getSharedPreferences("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager", MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                // Stored as the enum constant name, which getStatus turns back into a constant
                // with valueOf.
                editor.putString(key, playliststatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status field, so callers must call setStatus before this. The
     * filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the persisted status, so any ContextWrapper can query it without binding to the
     * service.
     */
    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns null if the loader is already cancelled or failed, or the file is stale, missing
     * or unreadable. Age is now minus timestamp. With max age 86400000, timestamp 90000000 ms ago,
     * or any time in the future, gives STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            PlaylistStatus playliststatus;
            try
            {
                // The clock is read before the file is read, and the stored timestamp is
                // subtracted only after the read succeeds.
                long age = System.currentTimeMillis();
                loader.read(this, filename);
                // If the loader is already cancelled or failed, null is returned without
                // changing the status the caller set.
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    age -= loader.timestamp;
                    // A zero or negative maxAge skips this check entirely, so any timestamp is
                    // accepted.
                    if (maxAge > 0L && (age < 0L || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    Playlist playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist after the status is already FRESH.
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                return null;
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                // A missing file is reported as NOT_FOUND without printing a trace, unlike other
                // IO errors.
                playliststatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                playliststatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playliststatus);
        }
        return null;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored string that is not a constant
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager", MODE_PRIVATE);
        if (sharedpreferences != null && sharedpreferences.contains("STATUS"))
        {
            playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playliststatus;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    /**
     * The prefix matches the start of the action strings and the preferences name. The extra keys
     * use a shorter prefix without the player segment.
     */
    public static String getExtraPrefix()
    {
        return "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast in this class goes through this instance, so it must exist before
        // onHandleIntent runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader is left alone while saving, so a write in progress is not marked cancelled. A
        // pending or running load is cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String action = intent.getAction();
        if ("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.action.LOAD".equals(action))
        {
            // LOADING is stored before the filename is checked, so isLoadingOrExpanding reports
            // true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME");
            long maxAge = intent.getLongExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // Cancellation is checked after loading and wins over the result. A playlist that
            // loaded fine, with FRESH already stored, is discarded, and the status is overwritten
            // with CANCELLED_LOADING.
            if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null)
            {
                if (playlist != null)
                {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    intent1.addCategory("android.intent.category.DEFAULT");
                    // currentPlaylist is replaced before the broadcast, so a receiver that calls
                    // getPlaylist gets the new playlist.
                    currentPlaylist = playlist;
                    intent1.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME", filename);
                    intent1.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(intent1);
                }
                return;
            }
            // The status extra is whatever loadPlaylist left. That is STALE, NOT_FOUND or
            // ERROR_LOADING, or still LOADING when the loader reported failure without an
            // exception.
            Intent intent1 = new Intent();
            intent1.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intent1.addCategory("android.intent.category.DEFAULT");
            intent1.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.STATUS", status.name());
            intent1.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME", filename);
            broadcastManager.sendBroadcast(intent1);
            return;
        }
        if ("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the playlist from an earlier LOAD or setPlaylist. Without one it
            // ends at once with ERROR_EXPANDING.
            Playlist playlist = currentPlaylist;
            if (playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            boolean saveAfterExpanding = false;
            // Each resource id defaults to 0 when its extra is missing, and 0 is not a valid
            // resource id, so callers must supply all four.
            int filesResId = intent.getIntExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME");
            // A null filename passes this test. If the flag is set, savePlaylist then ends with
            // ERROR_SAVING.
            if (!"".equals(filename) && intent.getBooleanExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
            {
                saveAfterExpanding = true;
            }
            Playlist expanded;
            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else
            {
                Resources resources = getResources();
                if (resources != null)
                {
                    // The expander starts from the playlist's id and title. Creator, info,
                    // annotation and image are copied onto it before the tracks are added.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null)
                    {
                        // The arrays go to addTracks in the order files, titles, descriptions, track
                        // types.
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander playlistexpander = expander;
                        playlistexpander.creator = playlist.creator;
                        playlistexpander.info = playlist.info;
                        playlistexpander.annotation = playlist.annotation;
                        playlistexpander.image = playlist.image;
                        expanded = playlistexpander.addTracks(files, titles, descriptions, trackTypes).build();
                    } else
                    {
                        expanded = null;
                    }
                } else
                {
                    expanded = null;
                }
            }
            // Checked after build, so a cancel that arrives during expansion discards the expanded
            // playlist.
            if (expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expanded != null)
            {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (expanded != null)
                {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    intent1.addCategory("android.intent.category.DEFAULT");
                    // Replaced before the broadcast, so receivers of PLAYLIST_EXPANDED read the
                    // expanded playlist through getPlaylist.
                    currentPlaylist = expanded;
                    intent1.putExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    broadcastManager.sendBroadcast(intent1);
                }
                if (saveAfterExpanding)
                {
                    // savePlaylist moves the status to SAVING and then to SAVED or ERROR_SAVING,
                    // so after a save the stored status no longer says EXPANDED.
                    savePlaylist(expanded, filename);
                    return;
                }
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        }
        if ("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.action.SAVE".equals(action))
        {
            // savePlaylist sets SAVING again itself. With no current playlist it ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME"));
            return;
        }
        if ("com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.action.CANCEL".equals(action))
        {
            // Cancellation is handled in onStartCommand
            return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as the intent arrives, so it can flag a load or expansion
        // already running on the worker thread. The CANCEL intent is still passed to super,
        // queued, and later ignored by onHandleIntent.
        if (intent != null && "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_36d721e0b3.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            // After the stop request, onDestroy runs its own checks and cancels a loader or
            // expander that is still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
