package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the tracks of the current playlist with a MediaPlayer; the screen binds to it.
 */
public class AudioService extends Service {
	/** The playlist that playback plays from. */
	private static Playlist playlist;

	private MediaPlayer player;

	/** A loaded playlist becomes the one playback plays from. */
	static synchronized void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	/** The playlist that was expanded is let go of if it is the one held. */
	static synchronized void onPlaylistExpanded(Playlist old) {
		if (playlist == old) {
			playlist = null;
		}
	}

	static synchronized Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<>(this);
	}

	/** Plays the file or URL from its start, once it is prepared. */
	public void play(String source) {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(MediaPlayer::start);
		} else {
			player.reset();
		}
		try {
			player.setDataSource(source);
			player.prepareAsync();
		} catch (IOException e) {
			Log.e("AudioService", "Unable to play " + source, e);
		}
	}

	/** Pauses what plays, or resumes what was paused. */
	public void togglePause() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			} else {
				player.start();
			}
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
