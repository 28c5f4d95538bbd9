package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerActivity$16 implements AudioLoader.LoadCallback {

	@Override
	public final void onLoaded(final LoadResult loadresult) {
		AudioplayerActivity.access$3300(this.outer, this.item, loadresult);
	}

	/**
	 * Only codes -3 and -1 record the message; every other code is ignored.
	 */
	@Override
	public final void onError(final String s, final int n) {
		if (n == -3 || n == -1) {
			this.outer.loadError = s;
		}
	}

	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	final AudioplayerActivity outer;
	final AudioItem item;
}
