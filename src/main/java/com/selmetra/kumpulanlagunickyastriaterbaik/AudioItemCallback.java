package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Handles the result of a track details request for an audio item.
 */
final class AudioItemCallback implements MediaCallbacks.DataCallback {
	
	private final AudioItem audioItem;
	
	private final Audioplayer_1598372825_2b01a856e4 outer;
	
	AudioItemCallback(
		Audioplayer_1598372825_2b01a856e4 audioPlayer,
		AudioItem audioItem) {
		this.outer = audioPlayer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult loadResult) {
		Audioplayer_1598372825_2b01a856e4.applyLoadResult(outer, audioItem, loadResult);
	}
    
	@Override
	public final void onError(String message, int errorCode) {
		// Only codes -3 and -1 store the message in errorMessage. Any other code is dropped, and
		// applyLoadResult is not called.
		if ((errorCode == -3) ||
			(errorCode == -1)) {
			outer.errorMessage = message;
		}
	}

}
