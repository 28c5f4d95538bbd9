/*
 * Callback for loading one audio item: a successful result goes to applyLoadResult on the activity
 * together with that item, and some errors leave their message in the activity.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class AudioplayerActivity$16 implements MediaCallbacks.DataCallback {

	@Override
	public final void onLoaded(final LoadResult loadresult) {
		Audioplayer_1598372825_2b01a856e4.applyLoadResult(this.outer, this.item, loadresult);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {
		// Only these two codes store the message; any other code is dropped and errorMessage keeps
		// its old value.
		if (errorCode == -3 || errorCode == -1) {
			this.outer.errorMessage = errorMessage;
		}
	}

	AudioplayerActivity$16(Audioplayer_1598372825_2b01a856e4 activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	final Audioplayer_1598372825_2b01a856e4 outer;
	final AudioItem item;
}
