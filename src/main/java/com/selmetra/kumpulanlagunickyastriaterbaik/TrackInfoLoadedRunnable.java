package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * Shows the track info dialog with only the details of the audio item.
 */
final class TrackInfoLoadedRunnable implements Runnable {
	
	private final AudioItem audioItem;
	
	private final Audioplayer_1598372825_27dbee2fba outer;
	
	TrackInfoLoadedRunnable(
		Audioplayer_1598372825_27dbee2fba audioPlayer,
		AudioItem audioItem) {
		this.outer = audioPlayer;
		this.audioItem = audioItem;
	}
	
    @Override
    public final void run() {
		outer.removeDialog(3);
		outer.hideProgress();
		outer.refreshControls();
		// Save the relevant bits of the audio item
		// so that the dialog can show them.
		outer.infoTitle = audioItem.title;
		// Cleared explicitly so values left from an earlier item do not reach the dialog. The
		// fields are filled before updateTrackInfo and showDialog.
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = audioItem.description;
		outer.updateTrackInfo();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
    }
    
}
