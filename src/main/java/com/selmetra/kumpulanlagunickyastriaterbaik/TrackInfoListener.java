package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * A listener that shows the track info dialog
 * once the track info has been fetched.
 */
final class TrackInfoListener implements DialogListener {
	/**
	 * The activity that shows the track info.
	 */
	final Audioplayer_1598372825_2b01a856e4 owner;

	/**
	 * The <code>AudioItem</code> whose info is shown.
	 */
	final AudioItem item;


	/**
	 * Constructor.
	 * @param activity the activity that shows the track info
	 * @param playlistItem The <code>AudioItem</code> that
	 * this is being set up for
	 */
	TrackInfoListener(Audioplayer_1598372825_2b01a856e4 activity,
			AudioItem playlistItem) {
		owner = activity;
		item = playlistItem;
	}

	/**
	 * Replaces the progress dialog with the track info dialog,
	 * filled from the item and, if given, the fetched track info.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// removeDialog discards dialog 3 completely, rather than just hiding it, before dialog 2
		// is shown.
		owner.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(owner);
		owner.trackTitle = item.title;
		// A null trackInfo leaves artist, album and genre empty instead of null.
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackPath = item.path;
		// The fields are filled before the display update and before showDialog, which read them.
		Audioplayer_1598372825_2b01a856e4.updateDisplay(owner);
		owner.infoReady = true;
		Audioplayer_1598372825_2b01a856e4.hideProgress(owner);
		owner.showDialog(2);
	}
}
