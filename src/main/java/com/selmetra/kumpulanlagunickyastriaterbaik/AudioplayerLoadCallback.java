package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerLoadCallback implements AudioLoader.LoadCallback {

	final Audioplayer_1598372824_3521ac8cea owner;
	final AudioItem item;

	AudioplayerLoadCallback(Audioplayer_1598372824_3521ac8cea owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override public final void onLoaded(LoadResult loadResult) {
		owner.handleLoadResult(item, loadResult);
	}

	/**
	 * Only reasons -3 and -1 store the message in lastLoadError. Every other reason is ignored.
	 */
	@Override public final void onError(String errormsg, int reason) {
		switch (reason) {
			case -3:
			case -1:
				owner.lastLoadError = errormsg;
			break;
			default:
		}
	}
}
