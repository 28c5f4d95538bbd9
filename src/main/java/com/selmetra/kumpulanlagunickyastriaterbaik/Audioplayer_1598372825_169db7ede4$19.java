/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved, leaving
 * every track field of the activity unchanged.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class Audioplayer_1598372825_169db7ede4$19 implements Runnable
{
   final Audioplayer_1598372825_2b01a856e4 outer;

	Audioplayer_1598372825_169db7ede4$19(Audioplayer_1598372825_2b01a856e4 outer)
	{
		this.outer = outer;
	}

	// Reports that the track info could not be retrieved
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
