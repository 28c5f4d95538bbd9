/*
 * Passes media data results for one captured audio item to the player. A successful load goes
 * through applyLoadResult. Only error codes -3 and -1 store the message on the player.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372824_f1d42657c4$16
    implements MediaCallbacks.DataCallback
{

    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem item;

    Audioplayer_1598372824_f1d42657c4$16(Audioplayer_1598372825_2b01a856e4 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        Audioplayer_1598372825_2b01a856e4.applyLoadResult(player, item, loadresult);
    }

    @Override
    public final void onError(String errorMessage, int errorCode)
    {
        // Any other code is dropped, and the player's previous errorMessage is kept.
        if (errorCode == -3 || errorCode == -1)
        {
            player.errorMessage = errorMessage;
        }
    }
}
