/*
 * Receives the result of a media load for one AudioItem on behalf of the player. A successful load
 * goes, together with the item, to the player's static applyLoadResult, while errors are filtered
 * as described on onError.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerLoadCallback implements MediaCallbacks.DataCallback {

	final Audioplayer_1598372825_2b01a856e4 owner;
	final AudioItem item;

	AudioplayerLoadCallback(Audioplayer_1598372825_2b01a856e4 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override public final void onLoaded(LoadResult loadResult) {
		Audioplayer_1598372825_2b01a856e4.applyLoadResult(owner, item, loadResult);
	}

	/**
	 * Only reasons -3 and -1 store the message in errorMessage. Every other reason is ignored.
	 */
	@Override public final void onError(String errormsg, int reason) {
		switch (reason) {
			case -3:
			case -1:
				owner.errorMessage = errormsg;
			break;
			default:
		}
	}
}
