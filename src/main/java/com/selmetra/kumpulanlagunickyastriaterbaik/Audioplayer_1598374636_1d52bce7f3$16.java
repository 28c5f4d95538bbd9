package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598374636_1d52bce7f3$16 implements MediaCallbacks.DataCallback
{
    final Audioplayer_1598372825_2b01a856e4 this$0;
    final AudioItem val$audioItem;
    
    Audioplayer_1598374636_1d52bce7f3$16(final Audioplayer_1598372825_2b01a856e4 this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        Audioplayer_1598372825_2b01a856e4.applyLoadResult(this.this$0, this.val$audioItem, loadResult);
    }
    
    @Override
    public final void onError(final String s, int n) {
        // Only error codes -3 and -1 store their message in errorMessage; other codes are
        // dropped. Successful loads go to applyLoadResult with the same item.
        if (n == -3 || n == -1) {
            this.this$0.errorMessage = s;
        }
    }
}
