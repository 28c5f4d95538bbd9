package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372825_169db7ede4$16 implements MediaCallbacks.DataCallback
{
   final Audioplayer_1598372825_2b01a856e4 outer;
   final AudioItem audioItem;

	Audioplayer_1598372825_169db7ede4$16(Audioplayer_1598372825_2b01a856e4 outer, AudioItem audioItem)
	{
		this.outer = outer;
      this.audioItem = audioItem;
	}

	// Passes the loaded result on to the activity
	@Override
	public final void onLoaded(LoadResult result)
	{
      // Forwards both the captured item and the result to the outer activity.
      Audioplayer_1598372825_2b01a856e4.applyLoadResult(outer, audioItem, result);
	}

	// Keeps the error message for status codes -3 and -1
	@Override
	public final void onError(String description, int status)
	{
		// Only codes -3 and -1 record the description. Other codes are ignored and leave
		// errorMessage unchanged.
		if (status == -3) 	{
         outer.errorMessage = description;
      	}
      	else if (status == -1) 	{
         outer.errorMessage = description;
      	}

	}
}
