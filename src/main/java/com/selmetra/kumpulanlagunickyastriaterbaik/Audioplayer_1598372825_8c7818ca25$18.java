package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Fills the track fields from the item alone: title and path are set and every tag is empty.
 * Unlike the DialogListener path, hideProgress runs before the fields are set.
 */
final class Audioplayer_1598372825_8c7818ca25$18 implements Runnable {
    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem audioItem;
    
    Audioplayer_1598372825_8c7818ca25$18(final Audioplayer_1598372825_2b01a856e4 player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.player);
        Audioplayer_1598372825_2b01a856e4.hideProgress(this.player);
        this.player.trackTitle = this.audioItem.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackPath = this.audioItem.path;
        Audioplayer_1598372825_2b01a856e4.updateDisplay(this.player);
        this.player.infoReady = true;
        this.player.showDialog(2);
    }
}
