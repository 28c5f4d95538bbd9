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
 * Loads, saves and expands playlists in the background. It uses an
 * {@link IntentService} so that the work runs on a worker thread and
 * the UI stays responsive. The progress is kept in shared preferences
 * and announced through local broadcasts.
 */
public class Audioplayer_1598372825_169db7ede4_PlaylistManager extends IntentService {

	// Name of the shared preferences, also the base of all actions.
	private static final String BASE_NAME = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_169db7ede4.PlaylistManager";

	// Prefix of all extras.
	private static final String EXTRA_PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.extra.";

	// The possible actions encoded in the incoming Intent
	// so we know how to handle it properly.
	static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	// The broadcasts sent to the clients.
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

	// The extras of the incoming and outgoing Intents.
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// Shared preferences key of the status.
	private static final String STATUS_KEY = "STATUS";

	// The currently running playlist. Note that this will also be set elsewhere
	// where we already have an (expanded) playlist and need to make it "current"
	// for expanding lists and also future saving.
	private static Playlist currentPlaylist;

	// A reference to our Playlist loader object so we can check on its
	// progress and "cancel" it if necessary.
	private volatile Playlist.PlaylistLoader loader;
	
	// A reference to our Playlist expander object so we can check on its
	// progress and "cancel" it if necessary.
	private volatile Playlist.PlaylistExpander expander;
	
	// The status of the current or last Playlist operation.
	// We will keep a copy of this status in shared preferences
	// so our user interface will also be able to see it.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    // For our status updates. 
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	// Keep track of whether operation was cancelled.
	private volatile boolean cancelled;
	

	public Audioplayer_1598372825_169db7ede4_PlaylistManager() {
		// Name of the worker thread.
		super(Audioplayer_1598372825_169db7ede4_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Convenience method for creating an intent to load a playlist file.
	 * @param context A Context for the created Intent. 
	 * @param fullPlaylistPath A String representing the full path to the playlist file to be loaded.
	 * @return The created Intent object.
	 */
	 static Intent createLoadIntent(
			Context context, 
			String fullPlaylistPath) 
	{
		Intent loadIntent = new Intent(
				ACTION_LOAD, 
				null,
				context,
				Audioplayer_1598372825_169db7ede4_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, fullPlaylistPath);
		// Zero turns off the age check in loadPlaylist, so a load started from this intent never
		// reports STALE. The one-day default in onHandleIntent applies only when this extra is
		// missing.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	/**
	 * Helper method for performing a background load of a playlist file.
	 * @param fullPlaylistFilePath The full path of the playlist file to be loaded.
	 * @param maxAgeMilliseconds The maximum age of the playlist file in milliseconds, or
	 * zero or less to bypass the age check and load the playlist regardless of age.
	 * @return The fully-populated Playlist object (which may be empty), or null if there
	 * was an error reading the playlist file or it was too old to load. If the age
	 * of the loaded file is in the future (that is, the file was modified after the
	 * current time) then the file is considered stale, the status is set to STALE
	 * and this method returns null.
	 */
	private Playlist loadPlaylist(
			String fullPlaylistFilePath,
			long maxAgeMilliseconds) {
		Playlist loadedPlaylist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// The clock is read before loading. A file modified while it loads therefore gets a
			// negative age and counts as STALE whenever a max age is set.
			long nowMS = System.currentTimeMillis();
			loader.read(this, fullPlaylistFilePath);
			// Cancelled or failed loads return without touching the status, so it stays LOADING
			// for onHandleIntent to resolve.
			if (loader.isCancelled() || loader.isFailed()) {
				return null;
			}
			// Example: now = 1,000,000 and timestamp = 400,000 give an age of 600,000. With a
			// max age of 500,000 that is STALE; with 0 the check is skipped.
			long fileAgeMilliseconds = nowMS - loader.timestamp;
			if ((maxAgeMilliseconds > 0) &&
				((fileAgeMilliseconds < 0) || (fileAgeMilliseconds > maxAgeMilliseconds))) {
				// File is stale if its age is in the future. This might also mean the clock got changed; sorry.
				// Also, stale if the file is older than the specified amount.
				setStatus(PlaylistStatus.STALE);
				return loadedPlaylist;
			}
			// FRESH is set and AudioService notified here, but currentPlaylist is only replaced
			// later in onHandleIntent, after the cancel check.
			loadedPlaylist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(loadedPlaylist);
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			loadedPlaylist = null;
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			loadedPlaylist = null;
		}
		return loadedPlaylist;
	}
	
	/**
	 * Retrieves the most recent status from shared preferences. If no status was
	 * previously stored or it cannot be otherwise read, then the value
	 * PlaylistStatus.UNKNOWN is returned instead.
	 * @param context A Context for retrieving the shared preferences.
	 * @return A PlaylistStatus indicating the most recent status of the playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        // Uses the same file name as saveStatus, so any component can read the status the service
        // writes.
        SharedPreferences preferences = context.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains(STATUS_KEY))) {
        	// The contains check means an absent key yields UNKNOWN.
        	readStatus = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return readStatus;
	}
	
	/**
	 * Accessor for this service's actions.
	 * @return A String containing the prefix for all actions.
	 */
	public static String getActionPrefix() {
		// Ends with a dot, so the action and broadcast names are this prefix plus a suffix, e.g.
		// "<BASE_NAME>.action.LOAD".
		return BASE_NAME + ".";
	}
	
	/**
	 * Sets the current playlist.
	 * @param playlist The newly current playlist object.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the value outlives a single service instance and is what a later EXPAND or
		// SAVE works on.
		currentPlaylist = playlist;
	}
	
    /**
     * Saves a playlist object to storage.
     * @param playlist The playlist object to be saved.
     * @param fullPlaylistFilePath The full path of the file in which to save it.
     */
	private void savePlaylist(Playlist playlist, String fullPlaylistFilePath) {
		if ((playlist == null) || 
			(fullPlaylistFilePath == null) ||
			fullPlaylistFilePath.equals("")) {
			// broadcastError reads this.status, so the status must be set before the broadcast or
			// receivers get the previous one.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fullPlaylistFilePath, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces any loader from an earlier load. onDestroy skips cancelling it while status is
		// SAVING.
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.write(this, fullPlaylistFilePath);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fullPlaylistFilePath);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fullPlaylistFilePath, null);
		}
	}
	
	/**
	 * Sets the current status of the playlist manager and saves it to shared preferences.
	 * @param status A PlaylistStatus indicating the latest status.
	 */
    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
    	// The volatile field serves this instance. The preference copy is what readStatus and the
    	// is... checks see from other components.
    	saveStatus(STATUS_KEY, status);
    }

	/**
	 * Helper method for creating and broadcasting a playlist saved message.
	 * @param fullPlaylistFilePath The full path of the file to which the playlist was saved.
	 */
	private void broadcastPlaylistSaved(String fullPlaylistFilePath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		// Note: Receivers must include this category in their IntentFilter
		//  to receive this broadcast.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fullPlaylistFilePath);
		broadcastManager.sendBroadcast(intent);
	}
    
    /**
     * Saves a status value to shared preferences.
     * @param preferenceName The name of the preference to save.
     * @param value The Playlist Manager status value to save.
     */
    private void saveStatus(String preferenceName, PlaylistStatus value) {
    	SharedPreferences preferences = getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null) {
    			editor.putString(preferenceName, value.name());
    			// commit() writes synchronously. That is acceptable on the worker thread and makes
    			// the new status visible to readStatus as soon as this returns.
    			editor.commit();
    		}
    	}
    }
	
	/**
	 * Helper method for creating and broadcasting an error message.
	 */
	private void broadcastError(String fullPlaylistFilePath, String id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		// Note: Receivers must include this category in their IntentFilter
		//  to receive this broadcast.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent by name, so callers set it before broadcasting.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fullPlaylistFilePath != null) {
			intent.putExtra(EXTRA_FILENAME, fullPlaylistFilePath);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Used to notify others who may be interested in the current playlist.
	 * @return A reference to the most recently loaded playlist. Caution,
	 * it is not thread-safe; it may be updated while the reference is
	 * in use.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Checks to see if the current status indicates we are expanding a 
	 * playlist. See {@link PlaylistStatus} for more detail.
	 * @param context A Context for retrieving the status information.
	 * @return True if the playlist manager is currently expanding a playlist and thus
	 * may want to disable some UI until that operation is complete. False otherwise.
	 */
	static boolean isExpanding (ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks to see if the current status indicates we are loading or expanding a 
	 * playlist. See {@link PlaylistStatus} for more detail.
	 * @param context A Context for retrieving the status information.
	 * @return True if the playlist manager is currently loading or expanding a playlist and thus
	 * may want to disable some UI until that operation is complete. False otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus readStatus = readStatus(context);
		return (readStatus == PlaylistStatus.LOADING) || (readStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks to see if the current status indicates we are saving or expanding a 
	 * playlist. See {@link PlaylistStatus} for more detail.
	 * @param context A Context for retrieving the status information.
	 * @return True if the playlist manager is currently saving or expanding a playlist and thus
	 * may want to disable some UI until that operation is complete. False otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus readStatus = readStatus(context);
		return (readStatus == PlaylistStatus.SAVING) || (readStatus == PlaylistStatus.EXPANDING);
	}
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Get a local broadcast manager for sending our status updates to the client
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
	@Override
	public void onDestroy() {
		// Attempt to cancel any asynchronous operations that may be in progress.
		if ((status != PlaylistStatus.SAVING) &&
			(loader != null) && 
			(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) &&
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Called when it's time to handle the Intent request.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// IntentService runs these one at a time on its worker thread. A new request waits
			// until the current one returns.
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				// Get the extra data from the incoming Intent. It should contain
				// the name of the file to be loaded.
				String fullPlaylistFilePath = intent.getStringExtra(EXTRA_FILENAME);
				// And the maximum age of the file.
				long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 
					86400000L);
				Playlist loadedPlaylist = null;
				if ((fullPlaylistFilePath != null) &&
					!fullPlaylistFilePath.equals("")) {
					// Got a fully-defined filename; load the playlist. Returns a null
					// Playlist if the file was stale or has an error.
					loadedPlaylist = loadPlaylist(
						fullPlaylistFilePath,
						maxAgeMillisecs);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fullPlaylistFilePath, null);
					return;
				}
				// A cancel from onStartCommand may arrive on the main thread during the load. It
				// wins even over a playlist that did load.
				if (cancelled ||
					((loader != null) && loader.isCancelled()) ||
					((expander != null) && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fullPlaylistFilePath, null);
					return;
				}
				if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						Intent loadedBroadcast = new Intent();
						loadedBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist changes only on a successful, uncancelled load.
						currentPlaylist = loadedPlaylist;
						loadedBroadcast.putExtra(EXTRA_FILENAME, fullPlaylistFilePath);
						loadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcastManager.sendBroadcast(loadedBroadcast);
					}
				} else {
					// Notify caller that the playlist couldn't be loaded.
					// Include the last status for more informative error handling.
					Intent loadedBroadcast = new Intent();
					loadedBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the loader itself
					// failed or was cancelled.
					loadedBroadcast.putExtra(EXTRA_STATUS, status.name());
					loadedBroadcast.putExtra(EXTRA_FILENAME, fullPlaylistFilePath);
					broadcastManager.sendBroadcast(loadedBroadcast);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Note that this does not have to be the same as the
				// previous currently loaded playlist. It could be a new
				// playlist set elsewhere.
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy of the static field, so a concurrent setCurrentPlaylist cannot change
				// the playlist mid-expansion.
				Playlist loadedOrCurrentPlaylist = currentPlaylist;
				String loadedOrCurrentPlaylistId = null;
				if (loadedOrCurrentPlaylist != null) {
					loadedOrCurrentPlaylistId = loadedOrCurrentPlaylist.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist expandedPlaylist = null;
				// Get a reference to our application resources.
				Resources res = getResources();
				// Get the resource ids of the string arrays (audio files, titles, etc).
				int audioFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int audioTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int audioDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int audioTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				// Also whether to save the file to storage.
				String vlcPlaylistFullPath = intent.getStringExtra(EXTRA_FILENAME);
				// A null path passes this test. savePlaylist then rejects it with ERROR_SAVING and
				// an error broadcast.
				boolean saveExpandedPlaylist =
					(!"".equals(vlcPlaylistFullPath) &&
					 intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false));
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedOrCurrentPlaylist.id);
					return;
				} else if (res != null) {
					this.expander = new Playlist.PlaylistExpander(
							loadedOrCurrentPlaylist.id,
							loadedOrCurrentPlaylist.title);
					if (expander != null) {
						final String[] files = res.getStringArray(audioFilesResId);
						final String[] titles = res.getStringArray(audioTitlesResId);
						final String[] descriptions = res.getStringArray(audioDescriptionsResId);
						final String[] trackTypes = res.getStringArray(audioTrackTypesResId);
						// The expanded playlist keeps the source playlist's id, title and metadata.
						expander.creator = loadedOrCurrentPlaylist.creator;
						expander.info = loadedOrCurrentPlaylist.info;
						expander.annotation = loadedOrCurrentPlaylist.annotation;
						expander.image = loadedOrCurrentPlaylist.image;
						expandedPlaylist = expander.addTracks(
								files,
								titles,
								descriptions,
								trackTypes).build();
					}
				}
				// User cancelled; notify caller and end our processing.
				if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedOrCurrentPlaylistId);
					return;
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the playlist as it was before expansion.
					// currentPlaylist is replaced only below.
					AudioService.onPlaylistExpanded(loadedOrCurrentPlaylist);
					if (expandedPlaylist != null) {
						Intent expandedBroadcast = new Intent();
						expandedBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// From here on, SAVE and later EXPAND requests use the expanded playlist.
						currentPlaylist = expandedPlaylist;
						expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(expandedBroadcast);
					}
					// Runs after the EXPANDED broadcast, so the final status becomes SAVED or
					// ERROR_SAVING, not EXPANDED.
					if (saveExpandedPlaylist) {
						// And save the new playlist to disk.
						savePlaylist(expandedPlaylist, vlcPlaylistFullPath);
					}
				} else {
					// Notify caller that the playlist couldn't be fully-expanded.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, loadedOrCurrentPlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// get a completed playlist, save it to disk.
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				Playlist loadedOrCurrentPlaylist = currentPlaylist;
				String fullyQualifiedPath = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedOrCurrentPlaylist, fullyQualifiedPath);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Called every time there is a new request, including restarts.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// reaches a running job instead of waiting behind it.
			if (ACTION_CANCEL.equals(action)) {
				// Currently loading, saving, or expanding a
				// playlist. Try to cancel the operation and
				// return quickly.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// super.onStartCommand below still queues this intent, and onHandleIntent ignores
				// it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


}
