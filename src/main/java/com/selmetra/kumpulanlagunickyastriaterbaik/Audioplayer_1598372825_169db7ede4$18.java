package com.selmetra.kumpulanlagunickyastriaterbaik;

final class Audioplayer_1598372825_169db7ede4$18 implements Runnable
{
   final Audioplayer_1598372825_169db7ede4 outer;
   final AudioItem audioItem;

	Audioplayer_1598372825_169db7ede4$18(Audioplayer_1598372825_169db7ede4 outer, AudioItem audioItem)
	{
		this.outer = outer;
      this.audioItem = audioItem;
	}

	// Shows the track info dialog without retrieved details
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1598372825_169db7ede4.access$5300(outer);

		// Unlike the trackInfo path, access$5500 runs here before the track fields are assigned.
		Audioplayer_1598372825_169db7ede4.access$5500(outer);

		outer.trackTitle = audioItem.title;
		// No details were retrieved, so the fields from any earlier track are cleared.
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackUrl = audioItem.url;
		Audioplayer_1598372825_169db7ede4.access$5100(outer);
		outer.trackInfoShown = true;

		outer.showDialog(2);

	}
}
