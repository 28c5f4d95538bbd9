package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerTrackInfoCallback implements InfoCallback {

	final Audioplayer_1598372824_3521ac8cea owner;
	final AudioItem item;

	AudioplayerTrackInfoCallback(Audioplayer_1598372824_3521ac8cea owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * A null ti blanks artist, album and genre so values from the previous track do not remain.
	 * Seek bar updates are stopped before initialSetup and restarted after it.
	 */
	@Override public final void onTrackInfo(TrackInfo ti) {
		owner.removeDialog(3);

		owner.cancelUpdateSeekBarProgress();

		owner.trackTitle = item.title;
		if (ti != null) {
			owner.trackArtist = ti.artist;
			owner.trackAlbum = ti.album;
			owner.trackGenre = ti.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;

		owner.initialSetup();
		owner.initialStatus = true;

		owner.scheduleUpdateSeekBarProgress();

		owner.showDialog(2);
	}
}
