/*
 * Sets up the track list, binds AudioCacheService and AudioService, listens for local playlist
 * broadcasts, then starts a load of the saved playlist. If that load reports no playlist or a
 * loading error, the screen asks the playlist manager to expand one from the track string arrays
 * and save it. Any other non-error broadcast shows the manager's current playlist. Tapping a track
 * plays it (preferring its cached file), downloads it into the cache, or reads its tags on a
 * background thread. That result returns through the static helpers to the main thread and fills
 * dialog 2. Both service references are null until bound, and each action checks them.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screen: lists the playlist's tracks, plays the one tapped through AudioService,
 * downloads a track into the audio cache and shows a track's info.
 */
public class Audioplayer_1598372825_2b01a856e4 extends Activity {
	/**
	 * The same name goes to the load at start and, as EXTRA_FILENAME, to the expand request that
	 * asks for a save.
	 */
	static final String PLAYLIST_FILENAME = "audioplayer.playlist";
	/**
	 * Handed to the cache service each time it connects, as the file the cache is kept in.
	 */
	static final String AUDIO_CACHE_FILENAME = "audioplayer.cache";

	/** The message of the last failed track info load. */
	String errorMessage;
	/** What dialog 2 shows of the track whose info was asked for. */
	String trackTitle = "";
	String trackArtist = "";
	String trackAlbum = "";
	String trackGenre = "";
	String trackComment = "";
	String trackPath = "";
	/** True once the fields above hold a track's info. */
	boolean infoReady;

	/**
	 * Backs the adapter. Only showPlaylist changes it, from the local broadcast receiver on the
	 * main thread, and it is always followed by notifyDataSetChanged.
	 */
	private final List<AudioItem> tracks = new ArrayList<>();
	private TrackAdapter adapter;
	private TextView header;
	private Button playPause;
	private View progress;
	/**
	 * Null until the cache service connects and again after it disconnects, so each use checks it
	 * first.
	 */
	private AudioCacheManager cacheManager;
	private AudioService audioService;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheManager = ((ServiceBinder<AudioCacheManager>) binder).getService();
			// Runs on every connect, so a reconnected service is pointed at the same file again.
			cacheManager.setCurrent(AUDIO_CACHE_FILENAME);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheManager = null;
		}
	};

	private final ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = ((ServiceBinder<AudioService>) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}
	};

	/** Shows the playlist once loaded or expanded; expands it from the track arrays when no saved one loads. */
	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The status is checked for every action, so an ERROR broadcast whose status is
			// ERROR_LOADING also falls back to expanding. Any other ERROR broadcast is dropped,
			// and the progress view stays up.
			String status = intent.getStringExtra(Audioplayer_1598372825_2b01a856e4_PlaylistManager.EXTRA_STATUS);
			if (Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)
					|| PlaylistStatus.ERROR_LOADING.name().equals(status)) {
				expandPlaylist();
			} else if (!Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_ERROR.equals(action)) {
				// Loaded and expanded broadcasts both land here. The playlist shown comes from the
				// manager, not from the intent.
				showPlaylist(Audioplayer_1598372825_2b01a856e4_PlaylistManager.getCurrentPlaylist());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);
		header = findViewById(R.id.track_header);
		progress = findViewById(R.id.progress);
		playPause = findViewById(R.id.play_pause);
		// The label is read from isPlaying after the toggle: pausing shows resume, resuming shows
		// pause. Taps made before the service binds do nothing.
		playPause.setOnClickListener(v -> {
			if (audioService != null) {
				audioService.togglePause();
				playPause.setText(audioService.isPlaying() ? R.string.pause : R.string.resume);
			}
		});
		RecyclerView list = findViewById(R.id.track_list);
		list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
		adapter = new TrackAdapter();
		list.setAdapter(adapter);

		// BIND_AUTO_CREATE creates each service if needed. Both stay bound until onDestroy unbinds
		// them.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter(Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		filter.addAction(Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		filter.addAction(Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		filter.addAction(Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_ERROR);
		// An intent matches only if the filter holds every category the intent carries, so
		// broadcasts that carry CATEGORY_DEFAULT need it here.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		// The receiver is registered before the load is started, so the load's answer cannot
		// arrive unheard.
		startService(Audioplayer_1598372825_2b01a856e4_PlaylistManager.newLoadIntent(this, PLAYLIST_FILENAME));
	}

	@Override
	protected void onDestroy() {
		// Undoes each registration and binding made in onCreate, so no callbacks reach a destroyed
		// screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		unbindService(cacheConnection);
		unbindService(audioConnection);
		super.onDestroy();
	}

	private void expandPlaylist() {
		// The playlist, with only an id and a title, is made current before the expand request is
		// sent. Its tracks are named by four parallel string-array resources passed as extras.
		Playlist playlist = new Playlist();
		playlist.id = PLAYLIST_FILENAME;
		playlist.title = getString(R.string.playlist_title);
		Audioplayer_1598372825_2b01a856e4_PlaylistManager.setCurrentPlaylist(playlist);
		startService(new Intent(Audioplayer_1598372825_2b01a856e4_PlaylistManager.ACTION_EXPAND, null, this,
				Audioplayer_1598372825_2b01a856e4_PlaylistManager.class)
				.putExtra(Audioplayer_1598372825_2b01a856e4_PlaylistManager.EXTRA_FILES_RES_ID, R.array.track_files)
				.putExtra(Audioplayer_1598372825_2b01a856e4_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.track_titles)
				.putExtra(Audioplayer_1598372825_2b01a856e4_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.track_descriptions)
				.putExtra(Audioplayer_1598372825_2b01a856e4_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.track_types)
				.putExtra(Audioplayer_1598372825_2b01a856e4_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME)
				.putExtra(Audioplayer_1598372825_2b01a856e4_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
	}

	private void showPlaylist(Playlist playlist) {
		// A null playlist empties the list. In both cases the progress view is hidden.
		tracks.clear();
		if (playlist != null) {
			tracks.addAll(playlist.tracks);
		}
		adapter.notifyDataSetChanged();
		progress.setVisibility(View.GONE);
	}

	/** The cached file where the audio cache holds the track, else the track's own path. */
	private String sourceOf(AudioItem item) {
		// Both conditions are needed: before the cache binds, or for a track not cached, the track
		// plays from its own path.
		return cacheManager != null && cacheManager.isCached(item.path) ? cacheManager.getPath(item.path) : item.path;
	}

	private void play(AudioItem item) {
		if (audioService != null) {
			// The label switches to pause at once, before the player has finished preparing.
			audioService.play(sourceOf(item));
			playPause.setText(R.string.pause);
		}
	}

	private void download(AudioItem item) {
		if (cacheManager != null) {
			// Taps made before the cache service binds do nothing, and download's boolean result
			// is not used here.
			cacheManager.download(item.path);
		}
	}

	/** Shows dialog 3 while the track's tags are read, then dialog 2 with them. */
	private void showTrackInfo(AudioItem item) {
		// Dialog 3 is the spinner built in onCreateDialog. MediaCallbacks.load then reads the tags
		// on a new thread and gives the result to a TrackLoadCallback.
		showDialog(3);
		MediaCallbacks.load(sourceOf(item), new TrackLoadCallback(this, item));
	}

	/** Hands a track info load's result to the callbacks on the main thread. */
	static void applyLoadResult(final Audioplayer_1598372825_2b01a856e4 activity, final AudioItem item, final LoadResult result) {
		// There are three outcomes: unreadable media goes to the error runnable, readable media
		// with no tags to ShowTrackInfoRunnable, and tags to the dialog listener. Each goes
		// through runOnUiThread because the load calls back on its own thread.
		if (!result.readable) {
			activity.runOnUiThread(new TrackInfoErrorRunnable(activity));
		} else if (result.trackInfo == null) {
			activity.runOnUiThread(new ShowTrackInfoRunnable(activity, item));
		} else {
			activity.runOnUiThread(() -> new TrackInfoDialogListener(activity, item).onTrackInfo(result.trackInfo));
		}
	}

	/** Drops the last track's info and its dialog. */
	static void resetTrackInfo(Audioplayer_1598372825_2b01a856e4 activity) {
		// showDialog keeps a dialog once onCreateDialog has built it. Removing dialog 2 makes the
		// next showDialog(2) build it again with the new field values; without this, the old
		// track's text would show.
		activity.removeDialog(2);
		activity.infoReady = false;
		activity.trackTitle = "";
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackPath = "";
	}

	/** Shows the track's title and artist above the list. */
	static void updateDisplay(Audioplayer_1598372825_2b01a856e4 activity) {
		// Example: title "Song" and artist "A" shows "Song - A"; an empty artist shows just
		// "Song".
		activity.header.setText(activity.trackArtist.isEmpty() ? activity.trackTitle
				: activity.trackTitle + " - " + activity.trackArtist);
	}

	static void hideProgress(Audioplayer_1598372825_2b01a856e4 activity) {
		activity.progress.setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The six fields are formatted into the message when the dialog is built, so later field
		// changes show only after resetTrackInfo removes the dialog.
		if (id == 2) {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info)
					.setMessage(getString(R.string.track_info_text, trackTitle, trackArtist, trackAlbum, trackGenre,
							trackComment, trackPath))
					.setPositiveButton(android.R.string.ok, null)
					.create();
		}
		// The spinner shown while a track's tags load.
		if (id == 3) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loading_track_info));
			dialog.setIndeterminate(true);
			return dialog;
		}
		// Any other id gets Activity's default, which builds no dialog.
		return super.onCreateDialog(id);
	}

	private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
		@Override
		public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false));
		}

		@Override
		public void onBindViewHolder(TrackHolder holder, int position) {
			// Listeners are set again on every bind, because a recycled holder would otherwise
			// keep the lambdas of the track it showed before.
			AudioItem item = tracks.get(position);
			holder.title.setText(item.title);
			holder.description.setText(item.description);
			holder.itemView.setOnClickListener(v -> play(item));
			holder.download.setOnClickListener(v -> download(item));
			holder.info.setOnClickListener(v -> showTrackInfo(item));
		}

		@Override
		public int getItemCount() {
			return tracks.size();
		}
	}

	/**
	 * Static, so a holder keeps no reference to the activity. Each row's views are looked up once,
	 * when it is inflated.
	 */
	private static final class TrackHolder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView description;
		final View download;
		final View info;

		TrackHolder(View view) {
			super(view);
			title = view.findViewById(R.id.track_title);
			description = view.findViewById(R.id.track_description);
			download = view.findViewById(R.id.track_download);
			info = view.findViewById(R.id.track_info);
		}
	}
}
