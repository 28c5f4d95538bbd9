/*
 * Runs when track info cannot be obtained: it closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string on the owner.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class AudioplayerToastRunnable implements Runnable {

	final Audioplayer_1598372825_2b01a856e4 owner;

	AudioplayerToastRunnable(Audioplayer_1598372825_2b01a856e4 owner) {
		this.owner = owner;
	}

	@Override public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
