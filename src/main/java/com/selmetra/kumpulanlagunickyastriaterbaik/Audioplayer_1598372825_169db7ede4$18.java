package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372825_169db7ede4$18 implements Runnable
{
   final Audioplayer_1598372825_2b01a856e4 outer;
   final AudioItem audioItem;

	Audioplayer_1598372825_169db7ede4$18(Audioplayer_1598372825_2b01a856e4 outer, AudioItem audioItem)
	{
		this.outer = outer;
      this.audioItem = audioItem;
	}

	// Shows the track info dialog without retrieved details
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(outer);

		// Unlike the trackInfo path, hideProgress runs here before the track fields are assigned.
		Audioplayer_1598372825_2b01a856e4.hideProgress(outer);

		outer.trackTitle = audioItem.title;
		// No details were retrieved, so the fields from any earlier track are cleared.
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackPath = audioItem.path;
		Audioplayer_1598372825_2b01a856e4.updateDisplay(outer);
		outer.infoReady = true;

		outer.showDialog(2);

	}
}
