package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioPlayer$17 implements DialogListener {
	final AudioPlayer activity;
	final AudioItem item;

	AudioPlayer$17(AudioPlayer activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		this.activity.removeDialog(3);
		AudioPlayer.access$5300(this.activity);
		this.activity.infoTitle = this.item.title;
		// A null trackInfo leaves artist, album and year as empty strings, never null.
		if (trackInfo != null) {
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoYear = trackInfo.year;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoYear = "";
		}
		this.activity.infoComment = "";
		this.activity.infoLocation = this.item.location;
		AudioPlayer.access$5100(this.activity);
		// infoReady is set before showDialog(2).
		this.activity.infoReady = true;
		AudioPlayer.access$5500(this.activity);
		this.activity.showDialog(2);
	}
}
