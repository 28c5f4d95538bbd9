/*
 * Callback bound to one player and one audio item. A successful load is handed to the player's
 * applyLoadResult together with that item, and an error only records its message on the player.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372825_8c7818ca25$16 implements MediaCallbacks.DataCallback {
    final Audioplayer_1598372825_2b01a856e4 player;
    final AudioItem audioItem;
    
    Audioplayer_1598372825_8c7818ca25$16(final Audioplayer_1598372825_2b01a856e4 player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        Audioplayer_1598372825_2b01a856e4.applyLoadResult(this.player, this.audioItem, loadResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 store the message; any other code is dropped without effect.
        if (code == -3 || code == -1) {
            this.player.errorMessage = message;
        }
    }
}
