package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * A task that shows the track info dialog
 * with only the details the item itself holds.
 */
final class ShowTrackInfoTask implements Runnable {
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
	ShowTrackInfoTask(
			Audioplayer_1598372825_2b01a856e4 activity,
			AudioItem playlistItem) {
		owner = activity;
		item = playlistItem;
	}

	/**
	 * Replaces the progress dialog with the track info dialog.
	 */
	@Override
	public final void run() {
		// This gives the same result as TrackInfoListener with a null TrackInfo.
		owner.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(owner);
		Audioplayer_1598372825_2b01a856e4.hideProgress(owner);
		// Only the title and path come from the item; all other fields are emptied.
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackPath = item.path;
		Audioplayer_1598372825_2b01a856e4.updateDisplay(owner);
		owner.infoReady = true;
		owner.showDialog(2);
	}
}
