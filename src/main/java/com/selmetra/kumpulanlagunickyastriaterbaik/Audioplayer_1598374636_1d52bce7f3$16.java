package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598374636_1d52bce7f3$16 implements MediaCallbacks.DataCallback
{
    final Audioplayer_1598372825_2b01a856e4 activity;
    final AudioItem audioItem;
    
    Audioplayer_1598374636_1d52bce7f3$16(final Audioplayer_1598372825_2b01a856e4 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        Audioplayer_1598372825_2b01a856e4.applyLoadResult(this.activity, this.audioItem, loadResult);
    }
    
    @Override
    public final void onError(final String errorMessage, int errorCode) {
        // Only error codes -3 and -1 store their message in errorMessage; other codes are
        // dropped. Successful loads go to applyLoadResult with the same item.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.errorMessage = errorMessage;
        }
    }
}
