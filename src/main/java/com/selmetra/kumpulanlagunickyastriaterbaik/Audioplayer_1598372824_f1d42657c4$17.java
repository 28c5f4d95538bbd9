package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Fills the player's info fields from the lookup result, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1598372824_f1d42657c4$17
    implements TrackInfoListener
{

    final Audioplayer_1598372824_f1d42657c4 player;
    final com.selmetra.kumpulanlagunickyastriaterbaik.AudioItem item;

    Audioplayer_1598372824_f1d42657c4$17(Audioplayer_1598372824_f1d42657c4 player1, com.selmetra.kumpulanlagunickyastriaterbaik.AudioItem audioitem)
    {
        player = player1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1598372824_f1d42657c4.access$5300(player);
        player.infoTitle = item.title;
        // A null result leaves artist, album and year as empty strings rather than null. The
        // comment is always cleared.
        if (trackinfo != null)
        {
            player.infoArtist = trackinfo.artist;
            player.infoAlbum = trackinfo.album;
            player.infoYear = trackinfo.year;
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoPath = item.path;
        Audioplayer_1598372824_f1d42657c4.access$5100(player);
        player.showTrackInfo = true;
        Audioplayer_1598372824_f1d42657c4.access$5500(player);
        // All info fields are set before showDialog(2) is called.
        player.showDialog(2);
    }
}
