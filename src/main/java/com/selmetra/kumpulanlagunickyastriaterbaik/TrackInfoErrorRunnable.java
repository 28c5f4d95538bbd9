package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

/**
 * Tells the user that the track info could not be retrieved.
 */
final class TrackInfoErrorRunnable implements Runnable {

	private final Audioplayer_1598372825_2b01a856e4 outer;

	TrackInfoErrorRunnable(
			Audioplayer_1598372825_2b01a856e4 audioPlayer) {
		this.outer = audioPlayer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// The player is the Toast's Context, so this must run on its UI thread.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
