package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioPlayer$18 implements Runnable {
	final AudioPlayer activity;
	final AudioItem item;

	AudioPlayer$18(AudioPlayer activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// Fallback when no track info is available: fields are filled with the title and location
		// only, then dialog 2 is shown.
		this.activity.removeDialog(3);
		AudioPlayer.access$5300(this.activity);
		AudioPlayer.access$5500(this.activity);
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoYear = "";
		this.activity.infoComment = "";
		this.activity.infoLocation = this.item.location;
		AudioPlayer.access$5100(this.activity);
		this.activity.infoReady = true;
		this.activity.showDialog(2);
	}
}
