package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class Audioplayer_1598372824_f1d42657c4$19
    implements Runnable
{

    final Audioplayer_1598372825_2b01a856e4 player;

    Audioplayer_1598372824_f1d42657c4$19(Audioplayer_1598372825_2b01a856e4 player1)
    {
        player = player1;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // Closes dialog 3 and shows a toast. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
