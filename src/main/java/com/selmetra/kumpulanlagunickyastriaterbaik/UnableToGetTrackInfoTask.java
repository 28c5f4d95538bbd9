package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

/**
 * A task that closes the progress dialog and reports
 * that the track info couldn't be fetched.
 */
final class UnableToGetTrackInfoTask implements Runnable {
	/**
	 * The activity that shows the message.
	 */
	final Audioplayer_1598372825_2b01a856e4 owner;


	/**
	 * Constructor.
	 * @param activity the activity that shows the message
	 */
	UnableToGetTrackInfoTask(
			Audioplayer_1598372825_2b01a856e4 activity) {
		owner = activity;
	}

	/**
	 * Removes the progress dialog and shows a toast.
	 */
	@Override
	public final void run() {
		// The activity is also the Context for the toast below.
		owner.removeDialog(3);
		Toast.makeText(owner,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
