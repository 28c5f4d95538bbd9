/*
 * Fills the player's track-info fields once a TrackInfo arrives: the title and path come from the
 * AudioItem, artist, album and genre come from the TrackInfo, and the comment is always blank. It
 * then refreshes the display, marks the info ready, hides progress and shows dialog 2.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class TrackInfoDialogListener implements DialogListener {
    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem item;

    TrackInfoDialogListener(Audioplayer_1598372825_2b01a856e4 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        player.removeDialog(3);

        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(player);

        player.trackTitle = item.title;

        // A null TrackInfo sets the three fields to empty strings instead of keeping earlier
        // values.
        if (trackInfo != null) {
            player.trackArtist = trackInfo.artist;
            player.trackAlbum = trackInfo.album;
            player.trackGenre = trackInfo.genre;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }

        player.trackComment = "";
        player.trackPath = item.path;

        Audioplayer_1598372825_2b01a856e4.updateDisplay(player);

        player.infoReady = true;

        // Unlike ShowTrackInfoRunnable, progress is hidden here after the display update rather
        // than before it.
        Audioplayer_1598372825_2b01a856e4.hideProgress(player);

        player.showDialog(2);
    }
}
