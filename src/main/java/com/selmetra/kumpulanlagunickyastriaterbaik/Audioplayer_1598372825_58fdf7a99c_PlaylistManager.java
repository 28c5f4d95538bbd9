/*
 * Runs playlist work as an IntentService. LOAD, EXPAND and SAVE intents are handled one at a time
 * on the worker thread, while CANCEL is caught earlier in onStartCommand on the main thread so it
 * can flag work that is already running. Each step records a PlaylistStatus in the volatile field
 * and in private SharedPreferences, which the static readers use to answer queries from other
 * components. Each outcome is reported through LocalBroadcastManager intents. The static current
 * playlist links the steps: a successful load or expansion stores it, EXPAND reads it as input and
 * SAVE writes it, so a load must come before an expand or a save.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598372825_58fdf7a99c_PlaylistManager extends IntentService {
	// IntentService actions
	private static final String ACTION_LOAD = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_58fdf7a99c.PlaylistManager.action.LOAD";
	/**
	 * Action strings are matched with equals in onHandleIntent and onStartCommand, and an intent
	 * with any other action does nothing.
	 */
	private static final String ACTION_SAVE = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_58fdf7a99c.PlaylistManager.action.SAVE";	
	private static final String ACTION_EXPAND = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_58fdf7a99c.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_58fdf7a99c.PlaylistManager.action.CANCEL";
	
	// IntentService parameters
	private final static String PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_58fdf7a99c.PlaylistManager.";
	/**
	 * Extras are named with EXTRA_PREFIX, which lacks the player segment that PREFIX has, while
	 * broadcast actions use PREFIX; senders and receivers must build each name from the matching
	 * constant.
	 */
	private final static String EXTRA_PREFIX = "com.selmetra.kumpulanlagunickyastriaterbaik.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * Read with DEFAULT_MAX_PLAYLIST_AGE as the fallback, but createLoadIntent always puts 0,
	 * which loadPlaylist treats as accepting a playlist of any age.
	 */
	private static final String EXTRA_MAX_AGE_MS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	/**
	 * These four ids name string array resources read by expandPlaylist, and each defaults to 0
	 * when the extra is absent.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when the EXPAND intent's filename is not the empty string.
	 */
	private static final String EXTRA_SAVE_EXPANDED_PLAYLIST = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	// Default maximum playlist age when the intent has none (one day)
	private static final long DEFAULT_MAX_PLAYLIST_AGE = 86400000L;
	
	// Status
	private final static String STATUS = "STATUS";
	/**
	 * The status outlives the service: it is written under STATUS in this preference file and read
	 * back by readStatus from any ContextWrapper.
	 */
	private final static String PREFS_NAME = "com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_58fdf7a99c.PlaylistManager";
	
	// Broadcast status
	private final static String STATUS_CODE_EXTRA = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * Error broadcasts carry the name of the status set just before them, so receivers learn which
	 * step failed.
	 */
	private final static String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	// Parameters for Intent broadcasting to user
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	// Model
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives each service instance and can be read or replaced through
	 * getCurrent and setCurrent while the service is not running.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared in this class, so for the rest of this
	 * instance's life a LOAD with a filename ends as CANCELLED_LOADING and an EXPAND with a
	 * current playlist ends as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	
	/** Broadcast manager. */
	 private LocalBroadcastManager localBroadcastManager;
	
	public Audioplayer_1598372825_58fdf7a99c_PlaylistManager() {
		// The name passed to super becomes the name of the IntentService worker thread.
		super(Audioplayer_1598372825_58fdf7a99c_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Create an intent that makes the service load the playlist on its worker thread.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// The explicit component routes the intent to this service. The filename extra is
		// required, because onHandleIntent rejects a null or empty name.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598372825_58fdf7a99c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so an intent built here
		// loads a playlist however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
		
		return intent;
	}
	
	/**
	 * Main processing method for the manager.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
        	
            final String action = intent.getAction();
            // LOADING is stored before any check, so readers of the preferences see work in
            // progress even when the request fails at once.
            if (ACTION_LOAD.equals(action)) {
            	
            	// Set loading status
            	
            	setStatus(PlaylistStatus.LOADING);
            	
            	// Retrieve parameters
            	
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An absent extra gives one day. For example, maxAge 86400000 rejects a playlist
                // saved 90000000 ms ago as STALE.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MS, DEFAULT_MAX_PLAYLIST_AGE);
                
                // Attempt to load the playlist
                
                if (filename == null || "".equals(filename)) {
                	
                	// A filename is required
                	
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                } else {
	                // loadPlaylist stores FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leaves
	                // LOADING when the loader reports cancelled or failed, and returns a playlist
	                // only on the FRESH path.
	                Playlist playlist = loadPlaylist(filename, maxAge);
	                               
	                // Cancellation is checked before the result, so a playlist loaded just before
	                // a CANCEL arrived is dropped and reported as an error instead of as loaded.
	                // The expander check also catches an EXPAND cancelled earlier in this
	                // instance.
	                if (cancelled || (loader != null && loader.isCancelled()) ||
	                		(expander != null && expander.isCancelled())) {
	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	                } else if (playlist != null) {
	                	// broadcastLoaded also makes this playlist the current one that later
	                	// EXPAND and SAVE intents use.
	                	broadcastLoaded(playlist, filename);
	                } else {
	                	// The not-loaded broadcast carries the status that loadPlaylist left, such
	                	// as STALE or NOT_FOUND, so receivers can tell why the load failed.
	                	broadcastNotLoaded(filename);
	                }            	
                }
                
            } else if (ACTION_EXPAND.equals(action)) {
            	
        		setStatus(PlaylistStatus.EXPANDING);
            	
            	// Expand the specified playlist
            	
            	final Playlist playlist = getCurrent();
            	
                // Expansion works only on the current playlist, so a LOAD must have succeeded
                // first or setCurrent must have been called; otherwise the error broadcast carries
                // neither a filename nor an id.
                if (playlist == null) {
                	
                	// A current playlist is required
                	
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
                } else {
                	// The input id is kept so that every error after expansion can name the
                	// playlist it started from.
                	final String inPlaylistId = playlist.id;
                	Playlist outPlaylist = null;
                	
                	// Parameters used to expand the playlist
                	
            		final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                   	// Each id falls back to 0, and expandPlaylist passes each one to
                   	// getStringArray, which throws Resources.NotFoundException for an id that
                   	// names no array, so all four extras must be set.
                   	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	
                	// Parameters used to save the playlist after expanding it
                	
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                	// A null filename passes this test; with the save flag set, savePlaylist then
                	// stores ERROR_SAVING and writes nothing.
                	final boolean saveExpandedPlaylist = !"".equals(filename) && 
                			intent.getBooleanExtra(EXTRA_SAVE_EXPANDED_PLAYLIST, false);
                    
                    /*
                     * Expand and optionally save the playlist
                     */
                    
                    if (cancelled) {
                    	
                    	// Cancelled by a CANCEL intent; nothing more is done
                    	
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	// A cancellation seen before expanding skips expansion and returns at
                    	// once, so neither the expanded broadcast nor a save happens.
                    	broadcastError(null, playlist.id);
                    	return;
                    } else {
                    	
                    	// Expand the playlist
                    	
                    	outPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId,
    	                			trackTypesResId);
                    }
                	
    	            // A CANCEL that arrives during expansion reaches the expander through
    	            // onStartCommand, and the result, even if it was built, is discarded.
    	            if (expander != null && expander.isCancelled()) {
    	            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	            	broadcastError(null, inPlaylistId);
    	            } else if (outPlaylist != null) {
    	            	// EXPANDED is stored before the broadcast, so a receiver that reads the
    	            	// status sees the finished state.
    	            	setStatus(PlaylistStatus.EXPANDED);
    	            	
    	            	// Hand the source playlist to the audio service
    	            	
    	            	AudioService.onPlaylistExpanded(playlist);
                		// broadcastExpanded makes the expanded playlist current, so a later SAVE
                		// intent writes the expanded version.
                		broadcastExpanded(outPlaylist);
    	            	    	            	
    	            	// Optionally write the playlist to disk
    	            	
    	        		if (saveExpandedPlaylist) {
    	        			// Saving runs on this same worker thread after the broadcast and
    	        			// stores SAVING, then SAVED or ERROR_SAVING, which replaces EXPANDED
    	        			// in the stored status.
    	        			savePlaylist(outPlaylist, filename);
    	        		}
    	            } else {
    	            	// A null result from expandPlaylist ends as ERROR_EXPANDING, and the
    	            	// broadcast names the input playlist's id.
    	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
    	            	broadcastError(null, inPlaylistId);
    	            }
                }
        	} else if (ACTION_SAVE.equals(action)) {
            	
        		// Set saving status
        		
        		setStatus(PlaylistStatus.SAVING);
        		
            	// Write the playlist to disk
            	
        		final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// Writes whichever playlist is current when this intent runs. Intents are handled
        		// in order, so a SAVE queued after a successful EXPAND writes the expanded
        		// playlist.
        		savePlaylist(getCurrent(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	
            	// Do nothing - see processing in onStartCommand()
            }
        }
    }

	/**
	 * Runs on the main thread as each intent arrives and before it is queued, so CANCEL can act on
	 * work that onHandleIntent is already doing. The CANCEL intent is still passed to super, which
	 * queues it for onHandleIntent to ignore.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
        	if (ACTION_CANCEL.equals(intent.getAction())) {
        		cancelled = true;
        		if (loader != null) {
        			loader.state = PlaylistLoader.LoaderState.CANCELLED;}
        		
        		if (expander != null) {
        			expander.cancel();}
        		
        		// stopSelf is requested before the CANCEL intent is queued, and onDestroy then
        		// cancels any loader or expander that is still running or pending.
        		this.stopSelf();
        	}
        }
        
        return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Load the playlist and check its age.
	 * @param filename The filename of the playlist to load.
	 * @param maxAge Maximum age of the playlist in milliseconds; zero or less accepts any age.
	 * @return The playlist that was loaded, or null if it could not be loaded or is stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		// Restore the playlist from disk
        
        Playlist playlist = null;
        // A new loader replaces the field on each call, so onStartCommand and onDestroy cancel the
        // one for the current request.
        loader = new PlaylistLoader();
        
        if (loader != null) {
        	
	        try {			        
		        // Load the playlist
		        
		        final long currentTime = System.currentTimeMillis();
		        
		        loader.read(this, filename);
		        // A cancelled or failed read leaves the playlist null and the status at LOADING,
		        // and onHandleIntent then chooses between the cancelled and the not-loaded
		        // outcome.
		        if (!loader.isCancelled() && !loader.isFailed()) {
			        // For example, a timestamp of 1000 and a currentTime of 5000 give an age of
			        // 4000, which is accepted with maxAge 86400000. A timestamp later than now
			        // gives a negative age, which counts as STALE unless maxAge is 0 or less.
			        final long playlistAge = currentTime - loader.timestamp;
			        
			        // Only use playlists that are not older than maxAge
			        
			        if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
				        
				        // Build the playlist and hand it to the audio service
				        
				        playlist = loader.getPlaylist(this);
				        // FRESH is stored before the audio service is told, and before
				        // broadcastLoaded makes the playlist current.
				        setStatus(PlaylistStatus.FRESH);
				        AudioService.onPlaylistLoaded(playlist);
					} else {
				        setStatus(PlaylistStatus.STALE);
					}	        	
		        }
		        
	        } catch (FileNotFoundException e) {
		    	// A missing file is kept apart from other IO errors, so receivers of the
		    	// not-loaded broadcast see NOT_FOUND.
		    	setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        
        return playlist;
   }
	
	/**
	 * Returns the status that any component last stored, or UNKNOWN when none was stored. valueOf
	 * throws IllegalArgumentException if the stored string names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 
				ContextWrapper.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}


	/**
	 * Exposes the prefix that the broadcast action names begin with, so receivers can build the
	 * same action strings.
	 */
	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Replaces the shared static playlist without sending any broadcast.
	 */
	static void setCurrent(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * The field feeds the status extra of broadcasts, and the preference lets other components and
	 * instances read the status.
	 */
	private void setStatus(final PlaylistStatus status) {
		
		// Store locally, then store persistently
		
		this.status = status;
		putStatus(STATUS, status);
	}	
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 
				ContextWrapper.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the calling thread, so the status is stored
				// before the next step or broadcast.
				editor.commit();
			}
		}
	}
	
	static Playlist getCurrent() {
		return currentPlaylist;
	}
	
	// Utility methods to read the persistent store state
	
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		// These helpers read only the stored status, so they report the last recorded step even
		// after the service has stopped.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Broadcast error information.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		// Filename and playlist id are added only when they are non-null, so receivers must treat
		// both as optional.
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(STATUS_CODE_EXTRA, status.name());
		
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// Local broadcasts reach only receivers registered with this app's LocalBroadcastManager,
		// which must have been set in onCreate.
		localBroadcastManager.sendBroadcast(errorIntent);		
	}

	/**
	 * Broadcast that the playlist was not loaded, including the status.
	 */
	private void broadcastNotLoaded(final String filename) {
		final Intent notLoadedIntent = new Intent();
		notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notLoadedIntent.putExtra(STATUS_CODE_EXTRA, status.name());
		// The filename here is non-null and non-empty, because only the LOAD branch with a
		// filename calls this method.
		notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(notLoadedIntent);		
	}
	
	/**
	 * The playlist is made current before sending, so a receiver finds it through getCurrent; the
	 * broadcast itself holds only the filename and id, not the playlist.
	 */
	private void broadcastLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			final Intent loadedIntent = new Intent();
			loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrent(playlist);
			loadedIntent.putExtra(EXTRA_FILENAME, filename);
			loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	
			localBroadcastManager.sendBroadcast(loadedIntent);
		}
	}

	/**
	 * Sent only after write returns without an IOException.
	 */
	private void broadcastSaved(final String filename) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(savedIntent);
	}
	
	private void broadcastExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent expandedIntent = new Intent();
			expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// As in broadcastLoaded, the playlist becomes current before receivers are told.
			setCurrent(playlist);
			
			// Put the primary key of the playlist for later retrieval
			
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			localBroadcastManager.sendBroadcast(expandedIntent);	
		}
	}

	/**
	 * Save the playlist.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null or empty filename, or the lack of a current playlist, ends as ERROR_SAVING with
		// no write.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);		
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Saving replaces the loader field with one built from the playlist, and onDestroy
			// leaves that loader uncancelled while the status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);		
					broadcastError(filename, null);
				}
			}
		}

	}

	/**
	 * Must run before any broadcast, because every broadcast method uses the manager set here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set up the local broadcast manager
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A loader is left alone while the status is SAVING, so an unfinished write is not cancelled.
	 * Otherwise, a loader or expander that is still running or pending is cancelled the same way a
	 * CANCEL does.
	 */
	@Override
	public void onDestroy() {
		
		// Cancel work that is still in progress
		
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || 
				loader.isPending())) {
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Expand the playlist with the tracks from the given string array resources.
	 * @param inPlaylist The input playlist object.
	 * @return The expanded playlist, or null if it could not be expanded.
	 */
	private Playlist expandPlaylist(final Playlist inPlaylist, int filesResId, int titlesResId,
			int descriptionsResId, int trackTypesResId) {
		Playlist outPlaylist = null;
		
        if (inPlaylist != null) {
        	final Resources resources = getResources();
        	
        	if (resources != null) {
	    		// Invoke the expander to build the final playlist
	    		
	        	expander = new PlaylistExpander(inPlaylist.id, inPlaylist.title);
	            
	            if (expander != null) {
					
					// Read in template string arrays
					
					final String[] files = resources.getStringArray(filesResId);
		            final String[] titles = resources.getStringArray(titlesResId);
		            final String[] descriptions = resources.getStringArray(descriptionsResId);
		            final String[] trackTypes = resources.getStringArray(trackTypesResId);
		            
		            // Copy the playlist's properties to the expander
		            
		            expander.creator = inPlaylist.creator;
		            expander.info = inPlaylist.info;
		            expander.annotation = inPlaylist.annotation;
		            expander.image = inPlaylist.image;
		            
		            // build returns the new playlist, and the input playlist itself is never
		            // handed to the expander.
		            outPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
	            }
        	}
        }
        
        return outPlaylist;
	}
}
