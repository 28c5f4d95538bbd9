/*
 * Fills the player's track fields when track info arrives for one audio item, then closes dialog 3
 * and shows dialog 2. Title and path always come from the item, artist, album and genre come from
 * trackInfo or are blanked when it is null, and the comment is always cleared.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372825_8c7818ca25$17 implements DialogListener {
    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem audioItem;
    
    Audioplayer_1598372825_8c7818ca25$17(final Audioplayer_1598372825_2b01a856e4 player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.player.removeDialog(3);
        // The reset runs first, so every field set below overwrites a cleared state.
        Audioplayer_1598372825_2b01a856e4.resetTrackInfo(this.player);
        this.player.trackTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.player.trackArtist = trackInfo.artist;
            this.player.trackAlbum = trackInfo.album;
            this.player.trackGenre = trackInfo.genre;
        }
        else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        }
        this.player.trackComment = "";
        this.player.trackPath = this.audioItem.path;
        Audioplayer_1598372825_2b01a856e4.updateDisplay(this.player);
        // infoReady is set only after updateDisplay has run with the new fields.
        this.player.infoReady = true;
        Audioplayer_1598372825_2b01a856e4.hideProgress(this.player);
        this.player.showDialog(2);
    }
}
