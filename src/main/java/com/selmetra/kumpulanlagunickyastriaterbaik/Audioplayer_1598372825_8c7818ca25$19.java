/*
 * Handles the case where no track info can be obtained: dialog 3 is closed and a long toast
 * reports the failure, leaving the player's track fields and infoReady unchanged.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class Audioplayer_1598372825_8c7818ca25$19 implements Runnable {
    final Audioplayer_1598372825_2b01a856e4 player;
    
    Audioplayer_1598372825_8c7818ca25$19(final Audioplayer_1598372825_2b01a856e4 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        // No track fields change and dialog 2 is not shown.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
