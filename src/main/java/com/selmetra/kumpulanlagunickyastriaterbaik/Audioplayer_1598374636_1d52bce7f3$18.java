package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598374636_1d52bce7f3$18 implements Runnable
{
    final Audioplayer_1598372825_2b01a856e4 activity;
    final AudioItem audioItem;
    
    Audioplayer_1598374636_1d52bce7f3$18(final Audioplayer_1598372825_2b01a856e4 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    /**
     * Fallback without track info. Title and path come from the item and the rest is empty; unlike
     * the listener in $17, hideProgress runs before the fields are set.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.activity);
        Audioplayer_1598372825_2b01a856e4.hideProgress(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.audioItem.path;
        Audioplayer_1598372825_2b01a856e4.updateDisplay(this.activity);
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
