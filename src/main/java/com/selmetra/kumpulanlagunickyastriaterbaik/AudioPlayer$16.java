/*
 * Forwards one item's loaded result to the activity's static applyLoadResult. It keeps an error
 * message only for codes -3 and -1.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioPlayer$16 implements MediaCallbacks.DataCallback {
	final Audioplayer_1598372825_2b01a856e4 activity;
	final AudioItem item;

	AudioPlayer$16(Audioplayer_1598372825_2b01a856e4 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult loadResult) {
		Audioplayer_1598372825_2b01a856e4.applyLoadResult(this.activity, this.item, loadResult);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// Case -3 falls through into -1, and every other code is dropped without a trace.
		switch (errorCode) {
		case -3:
		case -1:
        	this.activity.errorMessage = errorMessage;
		}
	}
}
