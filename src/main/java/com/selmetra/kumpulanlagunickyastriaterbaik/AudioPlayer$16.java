package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioPlayer$16 implements AudioItemLoader.LoadCallback {
	final AudioPlayer activity;
	final AudioItem item;

	AudioPlayer$16(AudioPlayer activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult loadResult) {
		AudioPlayer.access$3300(this.activity, this.item, loadResult);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// Only error codes -3 and -1 store the message; every other code is dropped without
		// effect.
		switch (errorCode) {
		case -3:
		case -1:
        	this.activity.lastErrorMessage = errorMessage;
		}
	}
}
