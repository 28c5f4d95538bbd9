package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Receives the track info of an audio item and shows it in the track info dialog.
 */
final class TrackInfoCallback implements DialogListener {
	
	private final AudioItem audioItem;
	
	private final Audioplayer_1598372825_27dbee2fba outer;
	
	TrackInfoCallback(
		Audioplayer_1598372825_27dbee2fba audioPlayer,
		AudioItem audioItem) {
		this.outer = audioPlayer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.hideProgress();
		// Save the relevant bits of the audio item and trackInfo objects
		// so that the dialog can show them.
		outer.infoTitle = audioItem.title;
		// Without details the fields are blanked, so the dialog never shows the previous item's
		// artist, album or genre.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = audioItem.description;
		// All info fields must be set before updateTrackInfo and showDialog so the dialog shows
		// this item.
		outer.updateTrackInfo();
		outer.showingTrackInfo = true;
		outer.refreshControls();
		outer.showDialog(2);
	}

}
