package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerResetRunnable implements Runnable {

	final Audioplayer_1598372824_3521ac8cea owner;
	final AudioItem item;

	AudioplayerResetRunnable(Audioplayer_1598372824_3521ac8cea owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Same steps as AudioplayerTrackInfoCallback without tag data, except that seek bar updates
	 * are rescheduled before initialSetup rather than after.
	 */
	@Override public final void run() {
		owner.removeDialog(3);

		owner.cancelUpdateSeekBarProgress();
		owner.scheduleUpdateSeekBarProgress();

		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;

		owner.initialSetup();
		owner.initialStatus = true;
		owner.showDialog(2);
	}
}
