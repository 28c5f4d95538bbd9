package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1598372825_2b01a856e4 player;

    TrackInfoErrorRunnable(Audioplayer_1598372825_2b01a856e4 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
