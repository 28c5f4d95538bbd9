/*
 * Runnable that clears dialog 3, resets the track info, hides progress, then fills the
 * audioplayer's track fields from the item alone, with blank artist, album, genre and comment.
 * After that it refreshes the display, sets infoReady and shows dialog 2.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372825_58fdf7a99c$18
		implements Runnable {

	final Audioplayer_1598372825_2b01a856e4 audioplayer;
	final AudioItem item;

	Audioplayer_1598372825_58fdf7a99c$18(Audioplayer_1598372825_2b01a856e4 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

			@Override
			public final void run() {
				audioplayer.removeDialog(3);
				Audioplayer_1598372825_2b01a856e4.resetTrackInfo(audioplayer);
				// The progress dialog is hidden here before the track fields and the flag are
				// set.
				Audioplayer_1598372825_2b01a856e4.hideProgress(audioplayer);
				audioplayer.trackTitle = item.title;
				audioplayer.trackArtist = "";
				audioplayer.trackAlbum = "";
				audioplayer.trackGenre = "";
				audioplayer.trackComment = "";
				audioplayer.trackPath = item.path;
				Audioplayer_1598372825_2b01a856e4.updateDisplay(audioplayer);
				audioplayer.infoReady = true;
				audioplayer.showDialog(2);
			}

}
