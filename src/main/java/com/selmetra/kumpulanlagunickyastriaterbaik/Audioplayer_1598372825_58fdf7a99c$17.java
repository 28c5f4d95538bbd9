package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Runs once track info for the item is ready and starts the add-to-library step.
 */
final class Audioplayer_1598372825_58fdf7a99c$17
	implements DialogListener {

	final Audioplayer_1598372825_58fdf7a99c audioplayer;
	final AudioItem item;
	
	Audioplayer_1598372825_58fdf7a99c$17(Audioplayer_1598372825_58fdf7a99c audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

			@Override
			public final void onTrackInfoLoaded(TrackInfo input) {
				audioplayer.removeDialog(3);
				audioplayer.showProgressDialog();
				audioplayer.trackTitle = item.title;
				// Null track info leaves artist, album artist and composer as empty strings rather
				// than null.
				if (input != null) {
					audioplayer.trackArtist = input.artist;
					audioplayer.trackAlbumArtist = input.albumArtist;
					audioplayer.trackComposer = input.composer;
				} else {
					audioplayer.trackArtist = "";
					audioplayer.trackAlbumArtist = "";
					audioplayer.trackComposer = "";
				}
				// The album is always blank, even when track info was found.
				audioplayer.trackAlbum = "";
				audioplayer.trackPath = item.path;
				audioplayer.sendAddToLibraryBroadcast();
				// The flag is set after the broadcast is sent and before the progress dialog is
				// updated.
				audioplayer.addingToLibrary = true;
				audioplayer.updateProgressDialog();
				audioplayer.showDialog(2);
			}
}
