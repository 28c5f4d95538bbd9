package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Callback for the add-to-library request for one item.
 */
final class Audioplayer_1598372825_58fdf7a99c$16
		implements DataRequest.DataCallback {

	final Audioplayer_1598372825_58fdf7a99c audioplayer;
	final AudioItem item;

	Audioplayer_1598372825_58fdf7a99c$16(Audioplayer_1598372825_58fdf7a99c audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

			@Override
			public final void onResult(LoadResult result) {
				audioplayer.onAddToLibraryComplete(
						item, result);
			}

			@Override
			public final void onStatus(String message, int code) {
				// Only codes -3 and -1 record the message. Other status codes are ignored.
				if (code == -3 ||
						code == -1) {
					audioplayer.errorMessage = message;
				}
			}
}
