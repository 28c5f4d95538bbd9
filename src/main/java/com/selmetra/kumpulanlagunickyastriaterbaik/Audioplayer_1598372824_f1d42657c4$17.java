/*
 * Turns track info received for a captured audio item into the player's info dialog. It closes
 * dialog 3, clears the player's track fields, fills them from the item and the result, refreshes
 * the display, hides the progress indicator and shows dialog 2.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372824_f1d42657c4$17
    implements DialogListener
{

    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem item;

    Audioplayer_1598372824_f1d42657c4$17(Audioplayer_1598372825_2b01a856e4 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        // The reset runs before any field is assigned, so the assignments below are the final
        // values.
        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(player);
        player.trackTitle = item.title;
        // A null result leaves artist, album and genre as empty strings rather than null. The
        // comment is always cleared.
        if (trackinfo != null)
        {
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
            player.trackGenre = trackinfo.genre;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }
        player.trackComment = "";
        player.trackPath = item.path;
        Audioplayer_1598372825_2b01a856e4.updateDisplay(player);
        // infoReady is set only after the fields and display are updated, and before dialog 2 is
        // shown.
        player.infoReady = true;
        Audioplayer_1598372825_2b01a856e4.hideProgress(player);
        player.showDialog(2);
    }
}
