/*
 * Fills the player's track fields from one AudioItem when there is no tag data. It first clears
 * the old info and the progress display, then takes the title and path from the item and blanks
 * every other field. It then refreshes the display, marks the info ready and shows dialog 2.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerResetRunnable implements Runnable {

	final Audioplayer_1598372825_2b01a856e4 owner;
	final AudioItem item;

	AudioplayerResetRunnable(Audioplayer_1598372825_2b01a856e4 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Same steps as AudioplayerTrackInfoCallback without tag data, except that hideProgress
	 * runs before updateDisplay rather than after.
	 */
	@Override public final void run() {
		owner.removeDialog(3);

		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(owner);
		Audioplayer_1598372825_2b01a856e4.hideProgress(owner);

		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackPath = item.path;

		Audioplayer_1598372825_2b01a856e4.updateDisplay(owner);
		owner.infoReady = true;
		owner.showDialog(2);
	}
}
