/*
 * IntentService that loads, expands and saves playlists, handling one queued request at a time on
 * its worker thread. Each outcome goes out as a local broadcast, and the latest status is written
 * to shared preferences. onHandleIntent picks the work by action: LOAD reads a file through
 * PlaylistLoader and may reject it as stale, EXPAND builds a new playlist from string-array
 * resources around the current playlist's metadata, and SAVE writes the current playlist. The
 * static currentPlaylist is changed by setCurrentPlaylist and whenever a loaded or expanded
 * playlist is broadcast. CANCEL takes effect in onStartCommand, which flags the running loader or
 * expander so the request in progress reports a cancelled status.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.selmetra.kumpulanlagunickyastriaterbaik.Playlist.PlaylistExpander;
import com.selmetra.kumpulanlagunickyastriaterbaik.Playlist.PlaylistLoader;
import com.selmetra.kumpulanlagunickyastriaterbaik.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioplayerPlaylistManager extends IntentService {

	/**
	 * loader and expander hold the operation now in progress so that onStartCommand and onDestroy,
	 * on the main thread, can cancel it. volatile makes these writes visible across threads.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Mirrors the last value passed to setStatus. onDestroy reads it so that a loader is not
	 * cancelled during a save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL request. It is checked after a load and before an expansion starts.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives each service instance and is the value returned by
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public AudioplayerPlaylistManager() {
		super("Audioplayer_1598372824_3521ac8cea_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the read finished without being cancelled or failing and the
	 * file passed the age check. Otherwise it returns null and sets STALE, NOT_FOUND or
	 * ERROR_LOADING. A read that was cancelled or failed without throwing returns null and leaves
	 * the status unchanged. Example: with maxAgeMillis 86400000 and a file written 90000000 ms
	 * before the read began, age exceeds the limit, so the result is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				Playlist pl = null;
				// Taken before read, so the age is measured from when reading started.
				long currentTimeMillis = System.currentTimeMillis();
				loader.read(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// If the timestamp lies in the future, age is negative, and this also counts
					// as stale whenever the check is enabled.
					long age = (currentTimeMillis - loader.timestamp);
					// a non-positive max age disables the staleness check
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						pl = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist here, before onHandleIntent
						// broadcasts it and broadcastLoaded makes it currentPlaylist.
						AudioService.onPlaylistLoaded(pl);
					}
				}
				return pl;
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Writes pl to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
	 * filename, or an IOException leads to ERROR_SAVING and an error broadcast carrying the
	 * filename, which may be null.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(pl);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// This return skips the error status below, so only the failure paths reach it.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Persists the status so that getStatus can see it from other components. broadcastError and
	 * broadcastNotLoaded read the field, so the status must be set before either of them is
	 * called.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		this.saveStatus("STATUS", newStatus);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra the maximum age is one day. createIntent passes 0, which
				// switches the staleness check off.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist pl = loadPlaylist(filename, maxAgeMillis);
					// Cancellation takes priority: even a playlist that loaded is reported as
					// CANCELLED_LOADING, although AudioService was already told about it.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (pl != null) {
						broadcastLoaded(filename, pl);
					}
					else {
						// Reached for stale, missing or unreadable files, and for failed reads.
						// The broadcast carries whatever status loadPlaylist left, for example
						// STALE or NOT_FOUND, or LOADING if the loader failed without throwing.
						broadcastNotLoaded(filename);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// EXPAND needs currentPlaylist to be set, by an earlier successful LOAD or by
				// setCurrentPlaylist. Without it the result is ERROR_EXPANDING with neither a
				// filename nor an id.
				Playlist origPlaylist = currentPlaylist;
				if (origPlaylist != null) {
					String origPlaylistId = origPlaylist.id;
					Playlist expandedPlaylist = null;
					// Callers must supply all four array resource ids. A missing extra gives 0,
					// which Resources.getStringArray rejects with NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save needs the flag to be true and a filename that is not the empty
					// string. A null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.id);
						return;
					}
					else {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field before any work begins, so a CANCEL that arrives
							// through onStartCommand can reach it.
							expander = new PlaylistExpander(origPlaylist.id, origPlaylist.title);
							if (expander != null) {
								String[] fileResources = res.getStringArray(filesResId);
								String[] titleResources = res.getStringArray(titlesResId);
								String[] descResources = res.getStringArray(descResId);
								String[] trackTypeResources = res.getStringArray(trackTypesResId);
								// Copied so that the expanded playlist keeps the original's
								// creator, info, annotation and image.
								expander.creator = origPlaylist.creator;
								expander.info = origPlaylist.info;
								expander.annotation = origPlaylist.annotation;
								expander.image = origPlaylist.image;
								Playlist tmpPl = expander.addTracks(fileResources, titleResources, descResources, trackTypeResources).build();
								expandedPlaylist = tmpPl;
							}
						}
					}
					// Checked before the result is used, so a playlist built while a cancel
					// arrived is discarded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the original playlist. Broadcast receivers get the
						// expanded playlist's id, and the expanded playlist becomes
						// currentPlaylist.
						AudioService.onPlaylistExpanded(origPlaylist);
						broadcastExpanded(expandedPlaylist);
						if (saveAfterExpanding) {
							// The save comes after the broadcast, so the status goes from EXPANDED
							// to SAVING and then to SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment. savePlaylist rejects null
				// or an empty filename.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null
					&& (loader.isPending() || loader.isRunning())) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager, and onCreate runs before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Also makes pl the currentPlaylist before sending. Receivers get only the filename and id,
	 * and read the playlist itself through getCurrentPlaylist.
	 */
	private void broadcastLoaded(String filename, Playlist pl) {
		if (pl != null) {
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_LOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = pl;
			i.putExtra(EXTRA_FILENAME, filename);
			i.putExtra(EXTRA_PLAYLIST_ID, pl.id);
			broadcastManager.sendBroadcast(i);
		}
	}

	/**
	 * Carries the current status name so receivers can tell which step failed. The filename and id
	 * are added only when non-null; expansion errors, for example, send only the playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	private void broadcastNotLoaded(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, this.status.name());
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Replaces currentPlaylist with the expanded playlist before sending its id.
	 */
	private void broadcastExpanded(Playlist pl) {
		if (pl != null) {
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_EXPANDED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = pl;
			i.putExtra(EXTRA_PLAYLIST_ID, pl.id);
			broadcastManager.sendBroadcast(i);
		}
	}

	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * commit() writes synchronously, so the new status is stored before the broadcast that follows
	 * it.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status, so any component can call it without a service instance. It
	 * returns UNKNOWN when nothing was ever stored. valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus pStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			pStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return pStatus;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus pStatus = getStatus(contextWrapper);
		return pStatus == PlaylistStatus.LOADING || pStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus pStatus = getStatus(contextWrapper);
		return pStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus pStatus = getStatus(contextWrapper);
		return pStatus == PlaylistStatus.SAVING || pStatus == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Builds a LOAD request with max age 0, so the file is accepted however old it is. The caller
	 * still has to start it as a service.
	 */
	static Intent createIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	private static final String ACTION_LOAD = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.action.CANCEL";
	private static final String EXTRA_FILENAME = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String BROADCAST_ERROR = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String SHARED_PREFS_NAME = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager";

	/**
	 * Equals SHARED_PREFS_NAME plus a trailing dot. The status itself is stored under
	 * SHARED_PREFS_NAME, not under this name.
	 */
	private static final String PrefsName = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372824_3521ac8cea.PlaylistManager.";

	public static String getPrefsName() {
		return PrefsName;
	}


}
