package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * A callback that passes the results of loading an
 * <code>AudioItem</code>'s data on to the activity.
 */
final class TrackDataCallback implements MediaCallbacks.DataCallback {
	/**
	 * The activity that the results are passed to.
	 */
	final Audioplayer_1598372825_2b01a856e4 owner;

	/**
	 * The <code>AudioItem</code> this callback was created for.
	 */
	final AudioItem item;

	/**
	 * Constructor.
	 * @param activity the activity that receives the results
	 * @param playlistItem The <code>AudioItem</code> that
	 * this is being set up for
	 */
	TrackDataCallback(Audioplayer_1598372825_2b01a856e4 activity,
			AudioItem playlistItem) {
		owner = activity;
		item = playlistItem;
	}

	/**
	 * Passes the load result on to the activity.
	 */
	@Override
	public final void onLoaded(
			LoadResult loadResult) {
		// The item this callback was built for is passed along, so the activity knows which track
		// the result belongs to.
		Audioplayer_1598372825_2b01a856e4.applyLoadResult(owner, item, loadResult);
	}

	/**
	 * Keeps the message in the activity when the code is -3 or -1.
	 */
	@Override
	public final void onError(
			String errorMessage, int errorCode) {
		// Only codes -3 and -1 store the message; all other codes are ignored.
		if (errorCode == -3
			|| errorCode == -1) {
			// A later matching call overwrites the earlier message.
			owner.errorMessage = errorMessage;
		}
	}
}
