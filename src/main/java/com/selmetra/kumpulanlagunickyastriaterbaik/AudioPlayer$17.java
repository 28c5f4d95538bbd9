/*
 * Handles track info arriving for one item. It closes dialog 3, resets the activity's track fields
 * and refills them from the item and the info. It then refreshes the display, marks the info
 * ready, hides progress and opens dialog 2.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioPlayer$17 implements DialogListener {
	final Audioplayer_1598372825_2b01a856e4 activity;
	final AudioItem item;

	AudioPlayer$17(Audioplayer_1598372825_2b01a856e4 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown, so the two never appear together from this
		// path.
		this.activity.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.activity);
		this.activity.trackTitle = this.item.title;
		// A null trackInfo leaves artist, album and genre as empty strings, never null.
		if (trackInfo != null) {
			this.activity.trackArtist = trackInfo.artist;
			this.activity.trackAlbum = trackInfo.album;
			this.activity.trackGenre = trackInfo.genre;
		} else {
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackGenre = "";
		}
		// The comment field is always cleared, whatever the info holds.
		this.activity.trackComment = "";
		this.activity.trackPath = this.item.path;
		Audioplayer_1598372825_2b01a856e4.updateDisplay(this.activity);
		// infoReady becomes true only after updateDisplay has run with the new fields.
		this.activity.infoReady = true;
		Audioplayer_1598372825_2b01a856e4.hideProgress(this.activity);
		this.activity.showDialog(2);
	}
}
