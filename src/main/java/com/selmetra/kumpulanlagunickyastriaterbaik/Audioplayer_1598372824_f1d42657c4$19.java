/*
 * Reports a failed track-info lookup to the user.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class Audioplayer_1598372824_f1d42657c4$19
    implements Runnable
{

    final Audioplayer_1598372825_2b01a856e4 player;

    Audioplayer_1598372824_f1d42657c4$19(Audioplayer_1598372825_2b01a856e4 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // Closes dialog 3 and shows a toast.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
