package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerTrackInfoCallback implements DialogListener {

	final Audioplayer_1598372825_2b01a856e4 owner;
	final AudioItem item;

	AudioplayerTrackInfoCallback(Audioplayer_1598372825_2b01a856e4 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * A null trackInfo blanks artist, album and genre so values from the previous track do not
	 * remain.
	 * resetTrackInfo runs before updateDisplay and hideProgress after it.
	 */
	@Override public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);

		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(owner);

		owner.trackTitle = item.title;
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackPath = item.path;

		Audioplayer_1598372825_2b01a856e4.updateDisplay(owner);
		owner.infoReady = true;

		Audioplayer_1598372825_2b01a856e4.hideProgress(owner);

		owner.showDialog(2);
	}
}
