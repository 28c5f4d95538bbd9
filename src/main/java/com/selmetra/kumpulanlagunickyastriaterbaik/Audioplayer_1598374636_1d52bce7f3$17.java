/*
 * Receives track info for one audio item, copies it into the activity's track fields together with
 * the item's title and path, refreshes the display, then removes dialog 3 and opens dialog 2.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598374636_1d52bce7f3$17 implements DialogListener
{
    final Audioplayer_1598372825_2b01a856e4 activity;
    final AudioItem audioItem;
    
    Audioplayer_1598374636_1d52bce7f3$17(final Audioplayer_1598372825_2b01a856e4 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    /**
     * Missing trackInfo clears artist, album and genre rather than leaving values from an earlier
     * track. infoReady is set before showDialog(2), so the dialog sees the filled fields.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        }
        else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        // The comment field is emptied on both branches because this listener copies no comment
        // from trackInfo.
        this.activity.trackComment = "";
        this.activity.trackPath = this.audioItem.path;
        Audioplayer_1598372825_2b01a856e4.updateDisplay(this.activity);
        this.activity.infoReady = true;
        Audioplayer_1598372825_2b01a856e4.hideProgress(this.activity);
        this.activity.showDialog(2);
    }
}
