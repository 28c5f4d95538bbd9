package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A list of tracks with a title and a few descriptive fields.
 */
public class Playlist {
	public String id;
	public String title;
	public String creator;
	public String info;
	public String annotation;
	public String image;
	public final List<AudioItem> tracks = new ArrayList<>();

	private static void put(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}

	/**
	 * Reads a playlist from, or writes one to, a file in the app's private files, or the file at a
	 * full path (a name that holds a path separator). The file is a properties file: the
	 * playlist's fields, the time it was written and one group of keys a track.
	 */
	public static class PlaylistLoader {
		public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

		public volatile LoaderState state = LoaderState.PENDING;
		/** When the file read or written was written, in milliseconds since the epoch. */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/** Reads the file; FileNotFoundException when it is missing. A cancelled loader reads nothing. */
		public void read(Context context, String filename) throws IOException {
			if (!begin()) {
				return;
			}
			Properties props = new Properties();
			try (InputStream in = filename.indexOf(File.separatorChar) >= 0 ? new FileInputStream(filename)
					: context.openFileInput(filename)) {
				props.load(in);
				Playlist pl = new Playlist();
				pl.id = props.getProperty("id");
				pl.title = props.getProperty("title");
				pl.creator = props.getProperty("creator");
				pl.info = props.getProperty("info");
				pl.annotation = props.getProperty("annotation");
				pl.image = props.getProperty("image");
				int count = Integer.parseInt(props.getProperty("tracks", "0"));
				for (int i = 0; i < count; i++) {
					String key = "track." + i + ".";
					pl.tracks.add(new AudioItem(props.getProperty(key + "title"), props.getProperty(key + "path"),
							props.getProperty(key + "description"), props.getProperty(key + "trackType")));
				}
				timestamp = Long.parseLong(props.getProperty("timestamp", "0"));
				playlist = pl;
				finish();
			} catch (IllegalArgumentException e) {
				state = LoaderState.FAILED;
				throw new IOException("Broken playlist file " + filename, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/** Writes the playlist given to the constructor to the file. */
		public void write(Context context, String filename) throws IOException {
			if (!begin()) {
				return;
			}
			Properties props = new Properties();
			put(props, "id", playlist.id);
			put(props, "title", playlist.title);
			put(props, "creator", playlist.creator);
			put(props, "info", playlist.info);
			put(props, "annotation", playlist.annotation);
			put(props, "image", playlist.image);
			props.setProperty("tracks", Integer.toString(playlist.tracks.size()));
			for (int i = 0; i < playlist.tracks.size(); i++) {
				AudioItem track = playlist.tracks.get(i);
				String key = "track." + i + ".";
				put(props, key + "title", track.title);
				put(props, key + "path", track.path);
				put(props, key + "description", track.description);
				put(props, key + "trackType", track.trackType);
			}
			timestamp = System.currentTimeMillis();
			props.setProperty("timestamp", Long.toString(timestamp));
			try (OutputStream out = filename.indexOf(File.separatorChar) >= 0 ? new FileOutputStream(filename)
					: context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				props.store(out, null);
				finish();
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		private synchronized boolean begin() {
			if (state == LoaderState.CANCELLED) {
				return false;
			}
			state = LoaderState.RUNNING;
			return true;
		}

		private synchronized void finish() {
			if (state == LoaderState.RUNNING) {
				state = LoaderState.FINISHED;
			}
		}

		/** The playlist read or given; null before a read. */
		public Playlist getPlaylist(Context context) {
			return playlist;
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == LoaderState.RUNNING;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean isFailed() {
			return state == LoaderState.FAILED;
		}
	}

	/**
	 * Builds a new playlist from an old one's fields and tracks named in four parallel arrays.
	 */
	public static class PlaylistExpander {
		private enum ExpanderState { PENDING, RUNNING, FINISHED, CANCELLED }

		private volatile ExpanderState state = ExpanderState.PENDING;
		private final Playlist playlist = new Playlist();
		public String creator;
		public String info;
		public String annotation;
		public String image;

		public PlaylistExpander(String id, String title) {
			playlist.id = id;
			playlist.title = title;
		}

		/** Adds one track for each file, with the title, description and track type at its index. */
		public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			synchronized (this) {
				if (state != ExpanderState.PENDING) {
					return this;
				}
				state = ExpanderState.RUNNING;
			}
			for (int i = 0; i < files.length && state == ExpanderState.RUNNING; i++) {
				playlist.tracks.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
			}
			return this;
		}

		/** The expanded playlist, or null once cancelled. */
		public synchronized Playlist build() {
			if (state == ExpanderState.CANCELLED) {
				return null;
			}
			state = ExpanderState.FINISHED;
			playlist.creator = creator;
			playlist.info = info;
			playlist.annotation = annotation;
			playlist.image = image;
			return playlist;
		}

		public synchronized void cancel() {
			state = ExpanderState.CANCELLED;
		}

		public boolean isPending() {
			return state == ExpanderState.PENDING;
		}

		public boolean isRunning() {
			return state == ExpanderState.RUNNING;
		}

		public boolean isCancelled() {
			return state == ExpanderState.CANCELLED;
		}
	}
}
