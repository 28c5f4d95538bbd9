/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. The current playlist lives in a static
 * field shared across intents: a successful load sets it, expand reads it as the base and replaces
 * it with the expanded result, and save writes it to a file. Every status change is kept in a
 * volatile field and also committed to private SharedPreferences, so the static isLoading,
 * isExpanding and isSaving checks can read the last state from any context. Cancel is caught in
 * onStartCommand on the main thread, which flags the loader and expander that the busy worker
 * thread checks.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598372825_3be9cba5dc_PlaylistManager
		extends IntentService {

	/**
	 * Every action and broadcast name starts with this prefix; the extra keys use a shorter prefix
	 * of their own.
	 */
	public static String getActionPrefix() {
		return "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_3be9cba5dc.PlaylistManager.";
	}

	static private final String ACTION_LOAD = getActionPrefix()+"action.LOAD";
	static private final String ACTION_EXPAND = getActionPrefix()+"action.EXPAND";
	static private final String ACTION_SAVE = getActionPrefix()+"action.SAVE";
	static private final String ACTION_CANCEL = getActionPrefix()+"action.CANCEL";

    /**
     * These are sent through LocalBroadcastManager, so only receivers registered in the same
     * process get them.
     */
    static private final String BROADCAST_PLAYLIST_LOADED =
    	getActionPrefix()+"broadcast.PLAYLIST_LOADED";

    static private final String BROADCAST_PLAYLIST_NOT_LOADED =
    	getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED";

    static private final String BROADCAST_PLAYLIST_EXPANDED =
    	getActionPrefix()+"broadcast.PLAYLIST_EXPANDED";

    static private final String BROADCAST_PLAYLIST_SAVED =
    	getActionPrefix()+"broadcast.PLAYLIST_SAVED";

	static private final String BROADCAST_ERROR =
    	getActionPrefix()+"broadcast.ERROR";


    static private final String EXTRA_FILENAME =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME";

    static private final String EXTRA_MAX_AGE_MILLISECS =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.MAX_AGE_MILLISECS";

    static private final String EXTRA_PLAYLIST_ID =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.PLAYLIST_ID";

    static private final String EXTRA_STATUS =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.STATUS";

    static private final String EXTRA_SAVE_AFTER_EXPANDING =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static private final String EXTRA_FILES_RES_ID =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILES_RES_ID";

    static private final String EXTRA_TITLES_RES_ID =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TITLES_RES_ID";

    static private final String EXTRA_DESCRIPTIONS_RES_ID =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    static private final String EXTRA_TRACK_TYPES_RES_ID =
    	"com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * This preferences file holds the single KEY_STATUS entry, which stores a PlaylistStatus
	 * constant name.
	 */
	static private final String PREFS_NAME =
		"com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_3be9cba5dc.PlaylistManager";

	static private final String KEY_STATUS = "STATUS";
	
	/**
	 * 86,400,000 ms is 24 hours; it is the maximum age only when a load intent carries no
	 * EXTRA_MAX_AGE_MILLISECS.
	 */
	static private final long DEFAULT_TTL = 86400000L;
				
	/**
	 * Static so it outlives each service instance; it is null until the first successful load or
	 * expand.
	 */
	static private Playlist currentPlaylist = null;

/**
 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them on
 * the main thread; broadcastError sends the current status value.
 */
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
private volatile Playlist.PlaylistLoader loader;
private volatile Playlist.PlaylistExpander expander;
/**
 * Once set by a cancel it stays true for the life of this instance, so later load and expand
 * intents on the same instance report cancellation.
 */
private volatile boolean cancelled;

private android.support.v4.content.LocalBroadcastManager broadcastManager;


	public Audioplayer_1598372825_3be9cba5dc_PlaylistManager() {
		super("Audioplayer_1598372825_3be9cba5dc_PlaylistManager");
	}

	static Intent createLoadIntent(
			Context context, String filename) {
		// A max age of 0 turns off the staleness check, because loadPlaylist applies it only when
		// maxAge > 0.
		Intent intent = new Intent(ACTION_LOAD, null,
				context, Audioplayer_1598372825_3be9cba5dc_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static boolean isLoading(ContextWrapper context) {
		// Reads the persisted status rather than the field, so it answers even when no service
		// instance is running.
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; Enum.valueOf throws IllegalArgumentException
	 * for a stored string that names no constant.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(KEY_STATUS)) {
				status =
					PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
							PlaylistStatus.UNKNOWN.name()));
			}
		}			
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as saving here.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All broadcasts go through this manager, so it must exist before any intent is handled.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, which lets a cancel
	 * reach work the worker thread is still busy with; the cancel intent is still queued and later
	 * does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					// loadPlaylist checks loader.isCancelled() after the read, and onHandleIntent
					// checks it again before broadcasting.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// createLoadIntent always puts 0 here, so DEFAULT_TTL applies only to load intents
				// built some other way.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_TTL);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation wins over the result, so even a non-null playlist is dropped
					// and CANCELLED_LOADING is broadcast.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING when the loader reports failure without
						// throwing.
						if (playlist == null) {
							Intent intentNotLoaded = new Intent();
							intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
							intentNotLoaded.putExtra(EXTRA_FILENAME, filename);		
							broadcastManager.sendBroadcast(intentNotLoaded);
						} else if (playlist != null) {
							Intent intentLoaded = new Intent();
							intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
							intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced only on a successful load.
							setCurrentPlaylist(playlist);
							intentLoaded.putExtra(EXTRA_FILENAME, filename);		
							intentLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);		
							broadcastManager.sendBroadcast(intentLoaded);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist basePlaylist = getCurrentPlaylist();
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else if (basePlaylist != null) {
					final String playlistId = basePlaylist.id;
					// Each resource id must be supplied: 0 is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test; if the flag is set,
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding =
						!"".equals(saveFilename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander copies the base id, title, creator, info, annotation
							// and image, appends the tracks from the four parallel resource
							// arrays, and build() returns the new playlist.
							expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.creator = basePlaylist.creator;
								expander.info = basePlaylist.info;
								expander.annotation = basePlaylist.annotation;
								expander.image = basePlaylist.image;
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that arrives while tracks are being added overrides any built
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told about the base playlist, not the expanded one,
							// before the expanded one is broadcast.
							AudioService.onPlaylistExpanded(basePlaylist);
							if (playlist != null) {
								Intent intentExpanded = new Intent();
								intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
								intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
								// Making the expanded playlist current means a later SAVE intent
								// writes the expanded version.
								setCurrentPlaylist(playlist);
								intentExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);		
								broadcastManager.sendBroadcast(intentExpanded);
							}
							if (saveAfterExpanding) {
								// Saving runs right away on the same worker thread, so the status
								// moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
								savePlaylist(playlist, saveFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, saveFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled by onStartCommand()
			}
		}
    }

	/**
	 * Returns a playlist only when the read is neither cancelled nor failed and the file is fresh;
	 * for example, with maxAge 86,400,000 and a timestamp 25 hours old, age is 90,000,000, so the
	 * status becomes STALE and null is returned; a timestamp in the future gives a negative age
	 * and is also stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before the read, so the time spent reading does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();
				loader.read(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
				} else {
					long timestamp = loader.timestamp;
					long age = now-timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	
	private void savePlaylist(Playlist playlist,
			final String saveFilename) {
		if (playlist == null || saveFilename == null || "".equals(saveFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFilename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The loader field is reused for writing; onDestroy leaves it alone while the status
			// is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, saveFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(saveFilename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(saveFilename, null);
				}
			}	
		}
		return;
	}

	/**
	 * The field and the persisted copy are updated together; commit() writes synchronously, so the
	 * static status checks see the new value at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
		return;
	}

	
	private void broadcastPlaylistSaved(String saveFilename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, saveFilename);
		broadcastManager.sendBroadcast(intent);
	}	
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is the one at call time, so every caller sets the error status before
		// calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled when the service is destroyed, but a pending or
		// running load is.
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
}
