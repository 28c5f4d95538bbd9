package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Fills the track fields from the item alone: title and path are set and every tag is empty.
 * Unlike the DialogListener path, access$5500 runs before the fields are set.
 */
final class Audioplayer_1598372825_8c7818ca25$18 implements Runnable {
    final Audioplayer_1598372825_8c7818ca25 player;
    final AudioItem audioItem;
    
    Audioplayer_1598372825_8c7818ca25$18(final Audioplayer_1598372825_8c7818ca25 player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1598372825_8c7818ca25.access$5300(this.player);
        Audioplayer_1598372825_8c7818ca25.access$5500(this.player);
        this.player.trackTitle = this.audioItem.title;
        this.player.trackArtist = "";
        final Audioplayer_1598372825_8c7818ca25 player = this.player;
        final String empty = "";
        player.trackAlbum = empty;
        this.player.trackGenre = empty;
        this.player.trackComment = empty;
        this.player.trackPath = this.audioItem.path;
        Audioplayer_1598372825_8c7818ca25.access$5100(this.player);
        this.player.showTrackInfo = true;
        this.player.showDialog(2);
    }
}
