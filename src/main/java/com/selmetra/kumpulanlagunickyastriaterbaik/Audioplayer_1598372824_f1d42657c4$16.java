package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Load callback tied to one player and one item.
 */
final class Audioplayer_1598372824_f1d42657c4$16
    implements MediaCallbacks.DataCallback
{

    final Audioplayer_1598372825_2b01a856e4 player;
    final com.selmetra.kumpulanlagunickyastriaterbaik.AudioItem item;

    Audioplayer_1598372824_f1d42657c4$16(Audioplayer_1598372825_2b01a856e4 player1, com.selmetra.kumpulanlagunickyastriaterbaik.AudioItem audioitem)
    {
        player = player1;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        Audioplayer_1598372825_2b01a856e4.applyLoadResult(player, item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // The message is kept only for codes -3 and -1. Other codes are dropped.
        if (i == -3 || i == -1)
        {
            player.errorMessage = s;
        }
    }
}
