package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * What loading a track's media gave: whether it could be read, and its tags, null when it has none.
 */
public class LoadResult {
	public final boolean readable;
	public final TrackInfo trackInfo;

	public LoadResult(boolean readable, TrackInfo trackInfo) {
		this.readable = readable;
		this.trackInfo = trackInfo;
	}
}
