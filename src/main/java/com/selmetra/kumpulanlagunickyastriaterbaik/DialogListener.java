package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Told the tags of a track, to show them in the track info dialog.
 */
interface DialogListener {
	void onTrackInfo(TrackInfo trackInfo);
}
