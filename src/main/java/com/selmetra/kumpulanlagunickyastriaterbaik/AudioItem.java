package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * One track of a playlist: the file or URL it plays from, and what the screen shows of it.
 */
public class AudioItem {
	public final String title;
	public final String path;
	public final String description;
	public final String trackType;

	public AudioItem(String title, String path, String description, String trackType) {
		this.title = title;
		this.path = path;
		this.description = description;
		this.trackType = trackType;
	}
}
