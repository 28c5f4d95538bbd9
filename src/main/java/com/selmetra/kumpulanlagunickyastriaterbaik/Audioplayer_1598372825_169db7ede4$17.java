package com.selmetra.kumpulanlagunickyastriaterbaik;

// Fired when track info has been retrieved
final class Audioplayer_1598372825_169db7ede4$17 implements DialogListener
{
   final Audioplayer_1598372825_2b01a856e4 outer;
   final AudioItem audioItem;

	Audioplayer_1598372825_169db7ede4$17(Audioplayer_1598372825_2b01a856e4 outer, AudioItem audioItem)
	{
		this.outer = outer;
      this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		outer.removeDialog(3);

		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(outer);

		// The title and path always come from the item, not from trackInfo.
		outer.trackTitle = audioItem.title;
		if (trackInfo != null)
		{
         outer.trackArtist = trackInfo.artist;
         outer.trackAlbum = trackInfo.album;
         outer.trackGenre = trackInfo.genre;
		}
		else
		{
			// A null trackInfo clears the details instead of keeping the previous track's values.
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
			outer.trackPath = audioItem.path;

		Audioplayer_1598372825_2b01a856e4.updateDisplay(outer);
		// Every track field is set before infoReady and showDialog(2).
		outer.infoReady = true;

		Audioplayer_1598372825_2b01a856e4.hideProgress(outer);

		outer.showDialog(2);


	}
}
