package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * The tags read from a track's media.
 */
public class TrackInfo {
	public final String artist;
	public final String album;
	public final String genre;

	public TrackInfo(String artist, String album, String genre) {
		this.artist = artist;
		this.album = album;
		this.genre = genre;
	}
}
