package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads a track's media off the main thread and reads its tags.
 */
final class MediaCallbacks {
	/** The code onError gets when the media could not be read. */
	static final int ERROR_UNREADABLE = -1;

	/** Told the result of a load; a failure is told to onError first. */
	interface DataCallback {
		void onLoaded(LoadResult result);

		void onError(String errorMessage, int errorCode);
	}

	private MediaCallbacks() {
	}

	/** Reads the tags of the file or URL on a new thread and hands the result to the callback there. */
	static void load(final String source, final DataCallback callback) {
		new Thread(() -> callback.onLoaded(read(source, callback)), "MediaCallbacks").start();
	}

	private static LoadResult read(String source, DataCallback callback) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				retriever.setDataSource(source, new HashMap<String, String>());
			} else {
				retriever.setDataSource(source);
			}
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
			if (artist == null && album == null && genre == null) {
				return new LoadResult(true, null);
			}
			return new LoadResult(true, new TrackInfo(orEmpty(artist), orEmpty(album), orEmpty(genre)));
		} catch (RuntimeException e) {
			callback.onError(String.valueOf(e.getMessage()), ERROR_UNREADABLE);
			return new LoadResult(false, null);
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// Nothing is left to free.
			}
		}
	}

	private static String orEmpty(String tag) {
		return tag == null ? "" : tag;
	}
}
