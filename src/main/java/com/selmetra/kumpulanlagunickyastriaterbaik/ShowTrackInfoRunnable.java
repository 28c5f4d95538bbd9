/*
 * Fills the player's track-info fields from an AudioItem alone, taking only its title and path and
 * blanking artist, album, genre and comment. It removes dialog 3 and hides progress first,
 * refreshes the display, marks the info ready and then shows dialog 2.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem item;

    ShowTrackInfoRunnable(Audioplayer_1598372825_2b01a856e4 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(player);
        Audioplayer_1598372825_2b01a856e4.hideProgress(player);

        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackPath = item.path;

        Audioplayer_1598372825_2b01a856e4.updateDisplay(player);

        // Set after updateDisplay and before dialog 2 is shown, so the dialog opens with the info
        // marked ready.
        player.infoReady = true;

        player.showDialog(2);
    }
}
