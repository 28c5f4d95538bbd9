package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Same add-to-library step as $17, but without track info, so all tag fields are blank.
 */
final class Audioplayer_1598372825_58fdf7a99c$18
		implements Runnable {

	final Audioplayer_1598372825_58fdf7a99c audioplayer;
	final AudioItem item;

	Audioplayer_1598372825_58fdf7a99c$18(Audioplayer_1598372825_58fdf7a99c audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

			@Override
			public final void run() {
				audioplayer.removeDialog(3);
				audioplayer.showProgressDialog();
				// The progress dialog is updated here before the track fields and the flag are
				// set.
				audioplayer.updateProgressDialog();
				audioplayer.trackTitle = item.title;
				audioplayer.trackArtist = "";
				audioplayer.trackAlbumArtist = "";
				audioplayer.trackComposer = "";
				audioplayer.trackAlbum = "";
				audioplayer.trackPath = item.path;
				audioplayer.sendAddToLibraryBroadcast();
				audioplayer.addingToLibrary = true;
				audioplayer.showDialog(2);
			}

}
