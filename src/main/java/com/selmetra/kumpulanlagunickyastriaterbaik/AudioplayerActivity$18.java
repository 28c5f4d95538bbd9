/*
 * Runnable that opens dialog 2 with only the item's title and path, after closing dialog 3 and
 * hiding progress, so artist, album, genre and comment are all blank.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerActivity$18 implements Runnable {

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.outer);
		// Here progress is hidden before the fields are filled, whereas AudioplayerActivity$17
		// hides it after updateDisplay.
		Audioplayer_1598372825_2b01a856e4.hideProgress(this.outer);
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.path;
		Audioplayer_1598372825_2b01a856e4.updateDisplay(this.outer);
		this.outer.infoReady = true;
		this.outer.showDialog(2);
	}

	AudioplayerActivity$18(Audioplayer_1598372825_2b01a856e4 activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	final Audioplayer_1598372825_2b01a856e4 outer;
	final AudioItem item;
}
