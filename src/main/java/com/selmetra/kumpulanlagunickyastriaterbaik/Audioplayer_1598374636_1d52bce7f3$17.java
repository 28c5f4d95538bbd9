package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598374636_1d52bce7f3$17 implements DialogListener
{
    final Audioplayer_1598372825_2b01a856e4 this$0;
    final AudioItem val$audioItem;
    
    Audioplayer_1598374636_1d52bce7f3$17(final Audioplayer_1598372825_2b01a856e4 this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }
    
    /**
     * Missing trackInfo clears artist, album and genre rather than leaving values from an earlier
     * track. infoReady is set before showDialog(2), so the dialog sees the filled fields.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.this$0);
        this.this$0.trackTitle = this.val$audioItem.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        }
        else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$audioItem.path;
        Audioplayer_1598372825_2b01a856e4.updateDisplay(this.this$0);
        this.this$0.infoReady = true;
        Audioplayer_1598372825_2b01a856e4.hideProgress(this.this$0);
        this.this$0.showDialog(2);
    }
}
