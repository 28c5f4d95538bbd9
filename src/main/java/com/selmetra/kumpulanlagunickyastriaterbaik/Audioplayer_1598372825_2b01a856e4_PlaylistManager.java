package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An <code>IntentService</code> used to manage <code>Playlist</code> objects
 * in response to <code>Intent</code> calls.
 * This works "in the background" on a separate thread.
 */
public class Audioplayer_1598372825_2b01a856e4_PlaylistManager extends IntentService {
	/**
	 * The current status of the work done by this service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A <code>Playlist.PlaylistLoader</code> to load a <code>Playlist</code>
	 * from a file or save one to a file.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * A <code>Playlist.PlaylistExpander</code> to expand the current
	 * <code>Playlist</code> with tracks from string array resources.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The <code>LocalBroadcastManager</code> instance for the app.
	 * This is initialized in <code>onCreate</code>.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * The current <code>Playlist</code> instance.
	 */
	private static Playlist currentPlaylist;

	/**
	 * <code>true</code> if <code>onStartCommand(Intent, int, int)</code> has been called
	 * with an intent with
	 * "action" = <code>ACTION_CANCEL</code>.
	 */
	private volatile boolean cancelled;

	/**
	 * Constructor. 
	 * Automatically called by the Android framework during initial setup
	 * of this <code>IntentService</code>.
	 */
	public Audioplayer_1598372825_2b01a856e4_PlaylistManager() {
		// The name is passed to IntentService, which uses it to name its worker thread.
		super(Audioplayer_1598372825_2b01a856e4_PlaylistManager.class.getSimpleName());
	}

	/**
	 * An action for <code>Intent</code> objects sent to this service.
	 * When received in <code>onHandleIntent(Intent)</code>, the current
	 * <code>Playlist</code> is expanded with the tracks named in the
	 * string array resources given as extras.
	 */
	public static final String ACTION_EXPAND = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.action.EXPAND";

	/**
	 * An action for <code>Intent</code> objects sent to this service.
	 * When received in <code>onHandleIntent(Intent)</code>, a
	 * <code>Playlist</code> is loaded from the file named by
	 * <code>EXTRA_FILENAME</code>.
	 */
	public static final String ACTION_LOAD = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.action.LOAD";

	/**
	 * An action for <code>Intent</code> objects sent to this service.
	 * When received in <code>onHandleIntent(Intent)</code>, the current
	 * <code>Playlist</code> is saved to the file named by
	 * <code>EXTRA_FILENAME</code>.
	 */
	public static final String ACTION_SAVE = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.action.SAVE";

	/**
	 * An action for <code>Intent</code> objects sent to this service.
	 * When received in <code>onStartCommand(Intent, int, int)</code>, the
	 * current loader and expander are cancelled and the service stops.
	 */
	public static final String ACTION_CANCEL = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.action.CANCEL";

	/**
	 * An "extra" item for <code>Intent</code> objects.
	 * The filename of a playlist file as a String value.
	 */
	public static final String EXTRA_FILENAME = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILENAME";

	/**
	 * An "extra" item for load <code>Intent</code> objects.
	 * A maximum age in milliseconds as a <code>long</code> value.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * An "extra" item for expand <code>Intent</code> objects.
	 * The <code>int</code> resource id of a string array containing
	 * the filenames of the tracks.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * An "extra" item for expand <code>Intent</code> objects.
	 * The <code>int</code> resource id of a string array containing
	 * the titles of the tracks.
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * An "extra" item for expand <code>Intent</code> objects.
	 * The <code>int</code> resource id of a string array containing
	 * the descriptions of the tracks.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * An "extra" item for expand <code>Intent</code> objects.
	 * The <code>int</code> resource id of a string array containing
	 * the track types of the tracks.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * An "extra" item for expand <code>Intent</code> objects.
	 * If this has a value of <code>true</code> and <code>EXTRA_FILENAME</code>
	 * isn't empty, the expanded playlist is saved to that file.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * An "extra" item for broadcast <code>Intent</code> objects.
	 * This is a string value containing the name of the
	 * <code>PlaylistStatus</code> constant at the time of the broadcast.
	 */
	public static final String EXTRA_STATUS = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.STATUS";

	/**
	 * An "extra" item for broadcast <code>Intent</code> objects.
	 * The id of the playlist that the broadcast is about.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.PLAYLIST_ID";


	/**
	 * This is both the shared preferences file name and the base of the key prefix.
	 */
	private static final String PREFS = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager";

	/**
	 * The key prefix for the actions and preferences
	 * of the <code>Audioplayer_1598372825_2b01a856e4_PlaylistManager</code> class.
	 */
	public static String getKeyPrefix() {
		// The prefix is PREFS followed by a single dot.
		return PREFS + ".";
	}

	/**
	 * An action for broadcast <code>Intent</code> objects.
	 * If a playlist is loaded,
	 * an <code>Intent</code> object will be broadcast with this action,
	 * with <code>EXTRA_FILENAME</code> and <code>EXTRA_PLAYLIST_ID</code> items.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED
		= "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * An action for broadcast <code>Intent</code> objects.
	 * If no playlist was loaded (for example, because it was stale,
	 * not found or broken),
	 * an <code>Intent</code> object will be broadcast with this action,
	 * with <code>EXTRA_STATUS</code> and <code>EXTRA_FILENAME</code> items.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED
		= "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * An action for broadcast <code>Intent</code> objects.
	 * If a playlist is expanded,
	 * an <code>Intent</code> object will be broadcast with this action.
	 * An <code>EXTRA_PLAYLIST_ID</code> will be given with the id
	 * of the expanded <code>Playlist</code>.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED
		= "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * An action for broadcast <code>Intent</code> objects.
	 * If a playlist is saved,
	 * an Intent object will be broadcast with this action.
	 * An <code>EXTRA_FILENAME</code> will be given with the
	 * <code>String</code> file name for the playlist being saved.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED
		= "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * An action for broadcast <code>Intent</code> objects.
	 * If an error happens or work is cancelled while loading, expanding
	 * or saving a playlist,
	 * an <code>Intent</code> object will be broadcast with this action.
	 * An <code>EXTRA_STATUS</code> item is always given;
	 * an <code>EXTRA_FILENAME</code> and an <code>EXTRA_PLAYLIST_ID</code>
	 * item are given when they are known.
	 */
	public static final String BROADCAST_ERROR
		= "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4.PlaylistManager.broadcast.ERROR";

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, and onCreate runs before any intent reaches
		// onHandleIntent.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels any loading or expanding still under way.
	 * A loader is not cancelled while the status is <code>SAVING</code>.
	 */
	@Override
	public void onDestroy() {
		// While SAVING, the loader is the one savePlaylist created to write the file, so it is
		// left to finish.
		if ((status != PlaylistStatus.SAVING)
			&& (loader != null)
			&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles the load, expand and save actions,
	 * broadcasting the outcome of each.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and changes neither the status nor the broadcasts.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the limit is 86400000 ms, or 24 hours. The 0 that newLoadIntent
				// sends turns the age check off.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null filename gives an error broadcast with no EXTRA_FILENAME, because
				// broadcastError drops null values.
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked before the result, so a playlist loaded before a cancel
				// is dropped and currentPlaylist stays unchanged.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						final Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is static, so it outlives this service instance and is
						// what getCurrentPlaylist returns.
						currentPlaylist = playlist;
						newIntent.putExtra(EXTRA_FILENAME, filename);
						newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(newIntent);
					}
				} else {
					final Intent newIntent = new Intent();
					newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					newIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// This is the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING. It
					// is still LOADING if the loader failed without throwing.
					newIntent.putExtra(EXTRA_STATUS, status.name());
					newIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(newIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				boolean shouldSaveAfterExpanding = false;
				Playlist expandedPlaylist = null;
				// Working from this snapshot means a setCurrentPlaylist call during expansion
				// can't change which playlist is expanded.
				final Playlist oldPlaylist = currentPlaylist;
				String filename = null;
				if (oldPlaylist != null) {
					final String plId = oldPlaylist.id;
					// All four ids are needed. A missing one stays 0, and getStringArray(0) then
					// throws Resources.NotFoundException.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then reports ERROR_SAVING for
					// it.
					shouldSaveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander is kept in a field so onStartCommand and onDestroy can
							// cancel it while expand runs.
							expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
							if (expander != null) {
								String[] stringArrayFiles = res.getStringArray(filesResId);
								String[] stringArrayTitles = res.getStringArray(titlesResId);
								String[] stringArrayDescriptions = res.getStringArray(descriptionsResId);
								String[] stringArrayTrackTypes = res.getStringArray(trackTypesResId);
								// The old playlist's creator, info, annotation and image are
								// carried over to the expander.
								expander.creator = oldPlaylist.creator;
								expander.info = oldPlaylist.info;
								expander.annotation = oldPlaylist.annotation;
								expander.image = oldPlaylist.image;
								expandedPlaylist = expander.addTracks(stringArrayFiles, stringArrayTitles, stringArrayDescriptions, stringArrayTrackTypes).build();
							}
						}
					}
					// Cancellation is checked before the null result, so a cancelled expand
					// reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plId);
						return;
					}
					if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plId);
						return;
					}
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the old playlist, before currentPlaylist is replaced
					// below.
					AudioService.onPlaylistExpanded(oldPlaylist);
					if (expandedPlaylist != null) {
						final Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						newIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(newIntent);
					}
					// Saving comes after the expanded broadcast, so the status moves from EXPANDED
					// to SAVING, then to SAVED or ERROR_SAVING.
					if (shouldSaveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					// With no current playlist, the error broadcast carries neither a filename nor
					// a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If there is no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Attempt to save a playlist to a file.
	 * Set the status to <code>SAVED</code> if successful
	 * or <code>ERROR_SAVING</code> if not,
	 * and broadcast the outcome.
	 * @param saveToPlaylist The <code>Playlist</code> to save
	 * @param filename The name of the file to save
	 */
	private void savePlaylist(Playlist saveToPlaylist, String filename) {
		// A null playlist, a null filename or an empty filename fails here without touching the
		// loader field.
		if ((saveToPlaylist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Storing this in the field lets onDestroy see a SAVING loader and skip cancelling it.
		loader = new Playlist.PlaylistLoader(saveToPlaylist);
		if (loader == null) {
			return;
		}
		boolean saved = false;
		try {
			loader.write(this, filename);
			saved = true;
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}
		if (saved) {
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Reads the last status saved to this service's shared preferences.
	 * @param context The context used to open the preferences
	 * @return the saved status, or <code>PlaylistStatus.UNKNOWN</code> if there is none
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		// This is the same file that saveStatusToPrefs writes.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant.
			return sharedPreferences.contains("STATUS") ?
				(PlaylistStatus.valueOf(
							sharedPreferences.getString(
								"STATUS",
								PlaylistStatus.UNKNOWN.name()))) : defaultStatus;
		} else {
			return defaultStatus;
		}
	}
	
	/**
	 * Checks to see the playlist expander is expanding.
	 * This doesn't check the loader state.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// The status comes from preferences, so other components can read the last status written
		// by any instance of this service.
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	/**
	 * Checks to see the status is
	 * {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks to see the status is
	 * {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING}.
	 */
	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING counts as saving too, since an expand can end with a save.
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gets the current <code>Playlist</code> instance.
	 * @return the current <code>Playlist</code> instance
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Sets the current <code>Playlist</code> instance.
	 * @param playlist the new current <code>Playlist</code>
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Creates an <code>Intent</code> that asks this service to load
	 * a playlist from a file, with no maximum age.
	 * @param context The context to create the intent with
	 * @param filename The name of the file to load
	 * @return the load <code>Intent</code>
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598372825_2b01a856e4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the stale check in loadPlaylist.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Saves a <code>PlaylistStatus</code> value to this service's
	 * shared preferences.
	 * @param key The preference key
	 * @param value The <code>PlaylistStatus</code> value to be saved
	 */
	private void saveStatusToPrefs(String key, PlaylistStatus value) {
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes at once on this worker thread, so the status is stored before the
				// broadcast that follows setStatus.
				editor.commit();
			}
		}
	}

	/**
	 * Loads a <code>Playlist</code> from a file.
	 * If <code>maxAgeMillis</code> is positive and the loaded data is older
	 * than that (or from the future), the status becomes <code>STALE</code>
	 * and nothing is returned.
	 * @return the loaded <code>Playlist</code>, or <code>null</code>
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist pl = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before loading, so loading time isn't counted toward the age.
				long now = System.currentTimeMillis();
				loader.read(this, filename);
				// A cancelled or failed loader that doesn't throw leaves the status unchanged and
				// returns null.
				if (!(loader.isCancelled()) && !(loader.isFailed())) {
					long loadingAgeMillis = now - loader.timestamp;
					// With a 86400000 ms limit, data stamped 90000000 ms ago is STALE. A timestamp
					// after now gives a negative age, which is also STALE.
					if ((maxAgeMillis > 0) && ((loadingAgeMillis < 0) || (loadingAgeMillis > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent makes it
						// current.
						AudioService.onPlaylistLoaded(pl);
					}
				}
			} catch (FileNotFoundException fileNotFoundEx) {
				// This catch must come before the IOException catch, because FileNotFoundException
				// is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	/**
	 * Sets the status with a new value and saves it to
	 * the shared preferences.
	 * @param newStatus the new <code>PlaylistStatus</code> value
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The field is volatile so onDestroy, on the main thread, sees the worker thread's latest
		// value.
		this.status = newStatus;
		saveStatusToPrefs("STATUS", newStatus);
	}

	/**
	 * Broadcast a "playlist saved" intent.
	 * @param filename the name of the file that the
	 * <code>Playlist</code> was saved to
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent newIntent = new Intent();
		newIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(newIntent);
	}

	/**
	 * Broadcast an error intent
	 * if the requested operation failed or was cancelled.
	 * @param filename the name of the file that the error occurred with
	 * @param requestId ID for the playlist containing the error
	 */
	private void broadcastError(String filename, String requestId) {
		final Intent newIntent = new Intent();
		newIntent.setAction(BROADCAST_ERROR);
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is the one at broadcast time, so callers set the status before calling
		// this.
		newIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			newIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (requestId != null) {
			newIntent.putExtra(EXTRA_PLAYLIST_ID, requestId);
		}
		broadcastManager.sendBroadcast(newIntent);
	}

	/**
	 * Check the <code>intent</code> action
	 * to see if it is equal to <code>ACTION_CANCEL</code>,
	 * and if it is,
	 * sets <code>cancelled</code> to <code>true</code>,
	 * cancels the loader and expander and stops this service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so a cancel takes effect at once instead of
		// waiting behind queued work.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
