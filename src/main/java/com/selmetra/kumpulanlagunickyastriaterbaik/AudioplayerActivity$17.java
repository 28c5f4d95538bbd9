/*
 * Listener that receives track info for one item, then closes dialog 3, fills the activity's track
 * fields, refreshes the display, hides progress and opens dialog 2.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerActivity$17 implements DialogListener {

	@Override
	public final void onTrackInfo(final TrackInfo trackinfo) {
		this.outer.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.outer);
		this.outer.trackTitle = this.item.title;
		// A null trackinfo still leads to dialog 2: artist, album and genre become empty strings,
		// while the title and path always come from the item.
		if (trackinfo != null) {
			this.outer.trackArtist = trackinfo.artist;
			this.outer.trackAlbum = trackinfo.album;
			this.outer.trackGenre = trackinfo.genre;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
		}
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.path;
		Audioplayer_1598372825_2b01a856e4.updateDisplay(this.outer);
		// infoReady is set only after updateDisplay has run with the new fields.
		this.outer.infoReady = true;
		Audioplayer_1598372825_2b01a856e4.hideProgress(this.outer);
		this.outer.showDialog(2);
	}

	AudioplayerActivity$17(Audioplayer_1598372825_2b01a856e4 activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	final Audioplayer_1598372825_2b01a856e4 outer;
	final AudioItem item;
}
