/*
 * An IntentService that runs one queued intent at a time on its worker thread. It loads a playlist
 * from a file, expands the loaded playlist with tracks from string-array resources, or saves it.
 * Every step records its state through setStatus, which keeps it in a volatile field and in shared
 * preferences, so readStatus and the is* helpers can query it from any context. Results go out as
 * local broadcasts, and the loaded or expanded playlist is kept in a static field that callers
 * share. A cancel intent is acted on in onStartCommand, which flags the service and stops the
 * running loader or expander.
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

public class PlaylistManager extends IntentService {

	/**
	 * Shared across instances and callers. It is set whenever a load or expansion is broadcast,
	 * and the expand and save actions read it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Loader and expander are volatile because onStartCommand cancels them on the main thread
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Latest status. It is copied into the status extra of error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;

	public PlaylistManager() {
		super("Audioplayer_1598372824_f1d42657c4_PlaylistManager");
	}

	public static String getPrefix() {
		return PREFIX;
	}
	
	/**
	 * Returns UNKNOWN when no status has been written yet. Otherwise the stored name is parsed
	 * with Enum.valueOf, which throws IllegalArgumentException for a name with no matching
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		PlaylistStatus result = defaultStatus;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
			Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			String n = prefs.getString(STATUS, defaultStatus.name());
			result = PlaylistStatus.valueOf(n);
		}
		return result;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return the loadedPlaylist
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * @param loadedPlaylist the loadedPlaylist to set
	 */
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any age
	 * is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish, while a pending or running load is marked cancelled
		// and any unfinished expansion is cancelled.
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

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist p;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PlaylistManager.DEFAULT_MAX_AGE);
				// A null or empty filename is reported as ERROR_LOADING without reading anything.
				if (filename != null && !"".equals(filename)) {
					p = loadPlaylist(filename, maxAge);
					// Cancellation takes priority over a result. Even a loaded playlist is dropped
					// as CANCELLED_LOADING if the service flag, the loader or the expander reports
					// cancellation.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						// broadcastLoaded also stores p as the shared loadedPlaylist before the
						// broadcast is sent.
						final Intent playlistLoadedIntent = broadcastLoaded(p, filename);
						broadcaster.sendBroadcast(playlistLoadedIntent);
					} else {
						// The status extra then tells why: NOT_FOUND, ERROR_LOADING or STALE, or
						// LOADING when the loader failed without throwing.
						final Intent playlistNotLoadedIntent = broadcastNotLoaded(filename);
						broadcaster.sendBroadcast(playlistNotLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the shared loadedPlaylist, so a successful load must come
				// first. Without one, ERROR_EXPANDING is broadcast with no id.
				p = getLoadedPlaylist();
				if (p != null) {
					String playlistId = p.id;
					// A missing extra yields 0, which is passed unchanged to getStringArray.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test when the flag is set. savePlaylist then
					// reports ERROR_SAVING for it.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist q = null;
					// A cancel that arrives before expansion ends here, before any expander is
					// built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					} else {
						q = expandPlaylist(p, filesResId, titlesResId, descriptionsResId, trackTypesResId);
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (q != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the original playlist p, while the broadcast
						// carries the expanded q and stores it as loadedPlaylist.
						AudioService.onPlaylistExpanded(p);
						final Intent playlistExpandedIntent = broadcastExpanded(q);
						broadcaster.sendBroadcast(playlistExpandedIntent);
						// The save runs after the expanded broadcast, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(q, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				p = getLoadedPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null loaded playlist or a null or empty filename ends in ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here because onStartCommand runs on the main thread as soon as the
			// intent arrives, whereas onHandleIntent would see it only after the current work
			// ends. The flag stays set for the life of this instance, so later load and expand
			// intents it handles are reported as cancelled.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The superclass still queues the cancel intent, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only when the read was neither cancelled nor failed and the file is
	 * fresh, and null otherwise. On an exception the status becomes NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, long maxAge) {
		Playlist p = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
            try {
            	// now is taken before reading, so age is measured from the start of the read.
            	long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                		boolean fresh = true;
                		long difference = now - loader.timestamp;
                		// a saved playlist older than maxAge is not loaded
                		if (maxAge > 0) {
                			// With the default maxAge of 86400000, a file saved 90000000 ms ago is
                			// stale. A timestamp in the future, giving a negative difference, is
                			// stale as well.
                			if (difference < 0 || difference > maxAge) {
                				fresh = false;
                				setStatus(PlaylistStatus.STALE);
                			}
                		}
                		if (fresh) {
	                		p = loader.getPlaylist(this);
	                		setStatus(PlaylistStatus.FRESH);
	                		// AudioService is told only about fresh playlists.
	                		AudioService.onPlaylistLoaded(p);
                		}
                }
            } catch (FileNotFoundException e) {
            	setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
		return p;
	}

	/**
	 * Builds a new playlist that keeps p's metadata and takes its tracks from four string-array
	 * resources. It returns null when resources or p is null.
	 */
	private Playlist expandPlaylist(Playlist p,  int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Playlist q = null;
		Resources res = getResources();
		if (res != null && p != null) {
			expander = new Playlist.PlaylistExpander(p.id, p.title);
			if (expander != null) {
				String[] files = res.getStringArray(filesResId);
				String[] titles = res.getStringArray(titlesResId);
				String[] descriptions = res.getStringArray(descriptionsResId);
				String[] trackTypes = res.getStringArray(trackTypesResId);
				// The expander gets the original's id, title, creator, info, annotation and image
				// before any tracks are added.
				expander.creator = p.creator;
				expander.info = p.info;
				expander.annotation = p.annotation;
				expander.image = p.image;
				// Metadata is copied before addTracks, so build sees both the copied fields and
				// the new tracks.
				q = expander.addTracks(files, titles, descriptions, trackTypes).build();
			}
		}
		return q;
	}
	
	/**
	 * Writes p through a loader that wraps it. Success broadcasts SAVED and returns early. A null
	 * playlist, a null or empty filename, or an IOException all fall through to ERROR_SAVING and
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field means onDestroy sees this write loader, which it leaves
			// alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(p);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				final Intent playlistSavedIntent = broadcastSaved(filename);
				broadcaster.sendBroadcast(playlistSavedIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the preference in step, so readStatus from any context sees the same
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	private void saveStatus(String preference, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
		    SharedPreferences.Editor edit = prefs.edit();
		    if (edit != null) {
		    	edit.putString(preference, status.name());
		        // commit writes synchronously, so the status is stored before any broadcast that
		        // follows.
		        edit.commit();
		    }
		}
	}

	/**
	 * Also stores p as the shared loadedPlaylist. The caller sends the returned intent.
	 */
	private Intent broadcastLoaded(Playlist p, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedPlaylist = p;
		intent.putExtra(EXTRA_FILENAME, filename);
	    intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
		return intent;
	}
	
	private Intent broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
	    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_STATUS, status.name());
	    intent.putExtra(EXTRA_FILENAME, filename);
	    return intent;
	}
	
	private Intent broadcastExpanded(Playlist p) {
		Intent intent = new Intent();
	    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    loadedPlaylist = p;
	    intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
	    return intent;
	}

	private Intent broadcastSaved(String filename) {
		Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        return intent;
	}
	
	/**
	 * Unlike the other builders, this one sends the intent itself. Filename and id extras are
	 * added only when non-null, and the status extra holds the status at the moment of sending.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
	}

	/**
	 * Actions, broadcasts and the preferences file use PREFIX, while extras use the shorter
	 * EXTRA_PREFIX. Senders and receivers must match these exact strings.
	 */
	private static final String PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_f1d42657c4.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX+"extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX+"extra.STATUS";
	
	private static final String ACTION_LOAD = PREFIX+"action.LOAD";
	private static final String ACTION_EXPAND = PREFIX+"action.EXPAND";
	private static final String ACTION_SAVE = PREFIX+"action.SAVE";
	private static final String ACTION_CANCEL = PREFIX+"action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX+"broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX+"broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX+"broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = PREFIX+"broadcast.ERROR";
	
	private static final String PREFS_NAME = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_f1d42657c4.PlaylistManager";
	/**
	 * Preference key under which setStatus stores the status name.
	 */
	private static final String STATUS = "STATUS";
	/**
	 * 24*60*60*1000 = 86400000 ms, one day. It is used when a load intent carries no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;

}
