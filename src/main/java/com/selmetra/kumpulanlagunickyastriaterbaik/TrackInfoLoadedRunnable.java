package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Shows the track info dialog with only the details of the audio item.
 */
final class TrackInfoLoadedRunnable implements Runnable {
	
	private final AudioItem audioItem;
	
	private final Audioplayer_1598372825_2b01a856e4 outer;
	
	TrackInfoLoadedRunnable(
		Audioplayer_1598372825_2b01a856e4 audioPlayer,
		AudioItem audioItem) {
		this.outer = audioPlayer;
		this.audioItem = audioItem;
	}
	
    @Override
    public final void run() {
		outer.removeDialog(3);
		Audioplayer_1598372825_2b01a856e4.resetTrackInfo(outer);
		Audioplayer_1598372825_2b01a856e4.hideProgress(outer);
		// Save the relevant bits of the audio item
		// so that the dialog can show them.
		outer.trackTitle = audioItem.title;
		// Cleared explicitly so values left from an earlier item do not reach the dialog. The
		// fields are filled before updateDisplay and showDialog.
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
