package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Receives the track info of an audio item and shows it in the track info dialog.
 */
final class TrackInfoCallback implements DialogListener {
	
	private final AudioItem audioItem;
	
	private final Audioplayer_1598372825_2b01a856e4 outer;
	
	TrackInfoCallback(
		Audioplayer_1598372825_2b01a856e4 audioPlayer,
		AudioItem audioItem) {
		this.outer = audioPlayer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(outer);
		// Save the relevant bits of the audio item and trackInfo objects
		// so that the dialog can show them.
		outer.trackTitle = audioItem.title;
		// Without details the fields are blanked, so the dialog never shows the previous item's
		// artist, album or genre.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackPath = audioItem.path;
		// All info fields must be set before updateDisplay and showDialog so the dialog shows
		// this item.
		Audioplayer_1598372825_2b01a856e4.updateDisplay(outer);
		outer.infoReady = true;
		Audioplayer_1598372825_2b01a856e4.hideProgress(outer);
		outer.showDialog(2);
	}

}
