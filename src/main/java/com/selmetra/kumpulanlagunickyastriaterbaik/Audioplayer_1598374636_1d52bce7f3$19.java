/*
 * Failure path for track info: removes dialog 3 on the activity and shows a long toast with the
 * unable_to_get_track_info message, opening no track dialog.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class Audioplayer_1598374636_1d52bce7f3$19 implements Runnable
{
    final Audioplayer_1598372825_2b01a856e4 activity;

    Audioplayer_1598374636_1d52bce7f3$19(final Audioplayer_1598372825_2b01a856e4 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Closes dialog 3 first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
