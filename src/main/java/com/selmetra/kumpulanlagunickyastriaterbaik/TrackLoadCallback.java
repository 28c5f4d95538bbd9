/*
 * Connects a media data load to the player: a successful result goes with its AudioItem to
 * applyLoadResult, and an error only records the message.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class TrackLoadCallback implements MediaCallbacks.DataCallback {
    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem item;

    TrackLoadCallback(Audioplayer_1598372825_2b01a856e4 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        // The item stored at construction is passed along, so the result is applied to the track
        // that asked for it.
        Audioplayer_1598372825_2b01a856e4.applyLoadResult(player, item, result);
    }

    @Override
    public final void onError(final String errorMessage, final int errorCode) {
        // Only these error codes keep their message for the player.
        if (errorCode == -3 || errorCode == -1) {
            // Other error codes leave any earlier errorMessage unchanged.
            player.errorMessage = errorMessage;
        }
    }
}
