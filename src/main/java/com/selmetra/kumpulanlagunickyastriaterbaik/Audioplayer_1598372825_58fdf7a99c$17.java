package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Runs once track info for the item is ready and starts the add-to-library step.
 */
final class Audioplayer_1598372825_58fdf7a99c$17
	implements DialogListener {

	final Audioplayer_1598372825_2b01a856e4 audioplayer;
	final AudioItem item;
	
	Audioplayer_1598372825_58fdf7a99c$17(Audioplayer_1598372825_2b01a856e4 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

			@Override
			public final void onTrackInfo(TrackInfo input) {
				audioplayer.removeDialog(3);
				Audioplayer_1598372825_2b01a856e4.resetTrackInfo(audioplayer);
				audioplayer.trackTitle = item.title;
				// Null track info leaves artist, album and genre as empty strings rather
				// than null.
				if (input != null) {
					audioplayer.trackArtist = input.artist;
					audioplayer.trackAlbum = input.album;
					audioplayer.trackGenre = input.genre;
				} else {
					audioplayer.trackArtist = "";
					audioplayer.trackAlbum = "";
					audioplayer.trackGenre = "";
				}
				// The comment is always blank, even when track info was found.
				audioplayer.trackComment = "";
				audioplayer.trackPath = item.path;
				Audioplayer_1598372825_2b01a856e4.updateDisplay(audioplayer);
				// The flag is set after the display is updated and before the progress dialog is
				// hidden.
				audioplayer.infoReady = true;
				Audioplayer_1598372825_2b01a856e4.hideProgress(audioplayer);
				audioplayer.showDialog(2);
			}
}
