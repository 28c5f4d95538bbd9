package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Plays the tracks of the current playlist.
 */
public class AudioService {
	/** The playlist that playback plays from. */
	private static Playlist playlist;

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
}
