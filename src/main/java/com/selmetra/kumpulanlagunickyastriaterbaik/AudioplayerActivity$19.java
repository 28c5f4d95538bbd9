/*
 * Runnable for the case where the track info could not be got.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		// Closes dialog 3 and shows the message for Toast.LENGTH_LONG.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	AudioplayerActivity$19(Audioplayer_1598372825_2b01a856e4 activity) {
		this.outer = activity;
	}

	final Audioplayer_1598372825_2b01a856e4 outer;
}
