package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598374636_1d52bce7f3$18 implements Runnable
{
    final Audioplayer_1598372825_2b01a856e4 this$0;
    final AudioItem val$audioItem;
    
    Audioplayer_1598374636_1d52bce7f3$18(final Audioplayer_1598372825_2b01a856e4 this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }
    
    /**
     * Fallback without track info. Title and path come from the item and the rest is empty; unlike
     * the listener in $17, hideProgress runs before the fields are set.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.this$0);
        Audioplayer_1598372825_2b01a856e4.hideProgress(this.this$0);
        this.this$0.trackTitle = this.val$audioItem.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$audioItem.path;
        Audioplayer_1598372825_2b01a856e4.updateDisplay(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
