package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerActivity$18 implements Runnable {

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		AudioplayerActivity.access$5300(this.outer);
		AudioplayerActivity.access$5500(this.outer);
		this.outer.infoSource = this.item.source;
		this.outer.infoTitle = "";
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoComment = "";
		this.outer.infoLabel = this.item.label;
		AudioplayerActivity.access$5100(this.outer);
		this.outer.infoReady = true;
		this.outer.showDialog(2);
	}

	AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	final AudioplayerActivity outer;
	final AudioItem item;
}
