/*
 * Closes dialog 3 and shows a long toast reporting that track info could not be fetched.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class AudioPlayer$19 implements Runnable {
	final Audioplayer_1598372825_2b01a856e4 activity;

	AudioPlayer$19(Audioplayer_1598372825_2b01a856e4 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
