package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerActivity$17 implements DialogListener {

	@Override
	public final void onResult(final TrackInfo trackinfo) {
		this.outer.removeDialog(3);
		AudioplayerActivity.access$5300(this.outer);
		this.outer.infoSource = this.item.source;
		if (trackinfo != null) {
			this.outer.infoTitle = trackinfo.title;
			this.outer.infoArtist = trackinfo.artist;
			this.outer.infoAlbum = trackinfo.album;
		} else {
			this.outer.infoTitle = "";
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
		}
		this.outer.infoComment = "";
		this.outer.infoLabel = this.item.label;
		AudioplayerActivity.access$5100(this.outer);
		this.outer.infoReady = true;
		AudioplayerActivity.access$5500(this.outer);
		this.outer.showDialog(2);
	}

	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	final AudioplayerActivity outer;
	final AudioItem item;
}
