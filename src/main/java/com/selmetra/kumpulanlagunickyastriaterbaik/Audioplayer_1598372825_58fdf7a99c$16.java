/*
 * Callback bound to one audioplayer and one item: a loaded result is handed to applyLoadResult,
 * and on error the message is kept only for codes -3 and -1.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372825_58fdf7a99c$16
		implements MediaCallbacks.DataCallback {

	final Audioplayer_1598372825_2b01a856e4 audioplayer;
	final AudioItem item;

	Audioplayer_1598372825_58fdf7a99c$16(Audioplayer_1598372825_2b01a856e4 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

			@Override
			public final void onLoaded(LoadResult result) {
				Audioplayer_1598372825_2b01a856e4.applyLoadResult(audioplayer, item, result);
			}

			@Override
			public final void onError(String message, int code) {
				// Any other error code leaves errorMessage unchanged.
				if (code == -3 ||
						code == -1) {
					audioplayer.errorMessage = message;
				}
			}
}
