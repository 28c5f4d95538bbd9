package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.widget.Toast;

final class Audioplayer_1598374636_1d52bce7f3$19 implements Runnable
{
    final Audioplayer_1598372825_2b01a856e4 this$0;

    Audioplayer_1598374636_1d52bce7f3$19(final Audioplayer_1598372825_2b01a856e4 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Closes dialog 3 first; the duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
