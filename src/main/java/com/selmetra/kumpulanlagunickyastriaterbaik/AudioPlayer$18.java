package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioPlayer$18 implements Runnable {
	final Audioplayer_1598372825_2b01a856e4 activity;
	final AudioItem item;

	AudioPlayer$18(Audioplayer_1598372825_2b01a856e4 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// Fallback when no track info is available: fields are filled with the title and path
		// only, then dialog 2 is shown.
		this.activity.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.activity);
		Audioplayer_1598372825_2b01a856e4.hideProgress(this.activity);
		this.activity.trackTitle = this.item.title;
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackGenre = "";
		this.activity.trackComment = "";
		this.activity.trackPath = this.item.path;
		Audioplayer_1598372825_2b01a856e4.updateDisplay(this.activity);
		this.activity.infoReady = true;
		this.activity.showDialog(2);
	}
}
