/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the audioplayer as the context.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class Audioplayer_1598372825_58fdf7a99c$19
		implements Runnable {

	final Audioplayer_1598372825_2b01a856e4 audioplayer;

	Audioplayer_1598372825_58fdf7a99c$19(Audioplayer_1598372825_2b01a856e4 audioplayer) {
		this.audioplayer = audioplayer;
	}

			@Override
			public final void run() {
				audioplayer.removeDialog(
						3);
				Toast.makeText(audioplayer,
						R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
			}

}
