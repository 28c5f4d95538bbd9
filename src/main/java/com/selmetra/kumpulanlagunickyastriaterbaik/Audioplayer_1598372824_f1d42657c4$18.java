/*
 * Fallback used when no track metadata is available, built only from the captured item's title and
 * path.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Shows dialog 2 with only the title and path. Artist, album, genre and comment are set empty.
 */
final class Audioplayer_1598372824_f1d42657c4$18
    implements Runnable
{

    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem item;

    Audioplayer_1598372824_f1d42657c4$18(Audioplayer_1598372825_2b01a856e4 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // The track fields are reset and progress is hidden before they are filled. This is the
        // same end state that the track-info callback reaches when it gets a null result.
        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(player);
        Audioplayer_1598372825_2b01a856e4.hideProgress(player);
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackPath = item.path;
        Audioplayer_1598372825_2b01a856e4.updateDisplay(player);
        // infoReady is set after the display update, just before the dialog is shown.
        player.infoReady = true;
        player.showDialog(2);
    }
}
