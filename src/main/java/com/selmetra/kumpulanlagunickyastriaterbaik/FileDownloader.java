/*
 * Downloads one file per queued intent on the IntentService worker thread and reports each stage
 * as a local broadcast: downloading, progress, downloaded, error or cancelled. onHandleIntent
 * reads the source URI, destination and options, and downloadFile holds a Wi-Fi lock while
 * HttpFetcher writes the file, with a ProgressListener relaying byte counts. Cancel requests
 * arrive through onStartCommand on the main thread and set volatile flags that the worker checks;
 * onDestroy sets the same flags. The fromUri and timestamp fields record the current download so
 * that a cancel can be matched against it.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	public final static String BROADCAST_DOWNLOADING = "com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.DOWNLOADING";
	public final static String BROADCAST_PROGRESS = "com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.PROGRESS";
	public final static String BROADCAST_DOWNLOADED = "com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.DOWNLOADED";
	public final static String BROADCAST_ERROR = "com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.ERROR";

	public final static String ACTION_CANCEL = "com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.action.CANCEL";
	public final static String ACTION_CANCELLED = "com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.broadcast.CANCELLED";

	public final static String EXTRA_ERROR_MESSAGE = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.ERROR_MESSAGE";
	public final static String EXTRA_FROM_URI = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.FROM_URI";
	public final static String EXTRA_TO_PATH = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH";
	public final static String EXTRA_ACCEPT_HEADER = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.ACCEPT_HEADER";
	public final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.UNACCEPTABLE_MIME_TYPES";
	public final static String EXTRA_OVERWRITE = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.OVERWRITE";
	public final static String EXTRA_PROGRESS_BYTES = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.PROGRESS_BYTES";
	public final static String EXTRA_TOTAL_BYTES = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.TOTAL_BYTES";
	public final static String EXTRA_TIMESTAMP = "com.selmetra.kumpulanlagunickyastriaterbaik.extra.TIMESTAMP";

	/**
	 * The source and start stamp of the download in progress. The worker sets them, and
	 * onStartCommand reads them on the main thread.
	 */
	private volatile String fromUri;
	private volatile long timestamp;
	private volatile boolean cancelled;
	/**
	 * Set in onCreate, which runs before any start command, so every send helper can rely on it.
	 */
	android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * A new listener is made for each download. It is kept here so that a cancel or onDestroy can
	 * flag the fetch that is running.
	 */
	ProgressListener progressListener;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Passed to HttpFetcher.fetchToFile. It sizes the copy buffer from the total, turns each
	 * progress call into a progress broadcast, and returns the cancel flag to the fetcher.
	 */
	final class ProgressListener implements HttpFetcher.FetchListener {
		private long totalBytes;
		private String fromUri;
		/**
		 * A copy of the starting intent; its extras ride along on each progress broadcast.
		 */
		private Intent sourceIntent;
		/**
		 * Set from the main thread by a cancel or by onDestroy; once true, no more progress
		 * broadcasts are sent. Volatile, so the worker thread's fetch sees it.
		 */
		volatile boolean cancelled;

		ProgressListener(String fromUri, Intent sourceIntent) {
			this.fromUri = fromUri;
			this.sourceIntent = sourceIntent;
		}

		@Override
		public final int bufferSize() {
			// 5% of the total size, but at least 2 MB
			int bufferSize = (int) (totalBytes * 0.05);
			// Example: a 10 MB total gives 524288 bytes, which is raised to 2097152, while a 100
			// MB total gives 5242880. Before setTotalBytes runs, totalBytes is 0 and the floor
			// applies.
			if (bufferSize < 2097152) bufferSize = 2097152;

			return bufferSize;
		}

		@Override
		public final boolean onProgress(long bytesWritten) {
			if (!cancelled) {
				sendProgressBroadcast(fromUri, totalBytes, bytesWritten, sourceIntent);
			}
			// Reports the flag on every call, so the fetcher sees a cancel at its next progress
			// step.
			return cancelled;
		}

		@Override
		public final void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Both flags are set so that a fetch still running sends no more progress and ends with a
		// cancelled broadcast rather than a downloaded one.
		cancelled = true;
		if (progressListener != null) progressListener.cancelled = true;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is busy with an earlier download.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_CANCEL)) {
					String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
					long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
					boolean doCancel = true;
					// A cancel stamped before the current download started refers to an older
					// request and is ignored. Example: download stamp 200 and cancel stamp 150
					// give no cancel, while a cancel stamp of 250 cancels. A zero on either side
					// skips this test.
					if (timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp) {
						doCancel = false;
					}
					// A cancel with no URI stops whatever is running and bypasses the stamp test.
					// An empty URI matches nothing. Otherwise the URI must equal the current one
					// and pass the stamp test.
					if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && doCancel)) {
						cancelled = true;
						if (progressListener != null) progressListener.cancelled = true;
						// The broadcast carries the current download's URI. If a fetch is running,
						// onHandleIntent sends another cancelled broadcast when it returns.
						sendCancelledBroadcast(this.fromUri, intent);
					}
				}
			}
		}

		// The superclass queues every intent for the worker, cancels included.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled in onStartCommand; queued here too, it is not a download.
		if (ACTION_CANCEL.equals(intent.getAction())) return;
		// A cancel stops only the download it names, so each download begins uncancelled.
		this.cancelled = false;
		// Stored before the fetch so that onStartCommand can match a cancel to this download.
		this.fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		this.timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Overwriting is the default when the extra is absent.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		if (this.fromUri == null || toPath == null) {
			sendErrorBroadcast(this.fromUri, this.getString(R.string.error_invalid_parameters), intent);
			return;
		}

		File toFile = downloadFile(this.fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
		// Checked before success, so a cancelled fetch that still yields a file is reported as
		// cancelled.
		if (cancelled) {
			sendCancelledBroadcast(this.fromUri, intent);
			return;
		}

		// Null means an IOException, whose error broadcast has already gone out.
		if (toFile != null) {
			sendDownloadedBroadcast(this.fromUri, toFile.getAbsolutePath(), intent);
		}
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent sourceIntent) {
		if (fromUri == null || toPath == null) return null;

		File toFile = new File(toPath);

		// For a directory, the name is guessed from the URL. Example: a URL ending in /song.mp3
		// saves to song.mp3 inside that directory.
		if (toFile.isDirectory()) {
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null)
				throw new IllegalArgumentException(this.getString(R.string.unable_to_determine_filename));
			toFile = new File(toFile, filename);
		}

		// With overwrite off and the file present, nothing is fetched and the existing file is
		// returned, so it is still reported as downloaded.
		if (overwrite || !toFile.exists()) {
			// lock the device's wifi radio while the file is downloading.
			WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
			try {
				if (wifiLock != null) {
					// Not reference-counted, so the single release in finally frees the lock.
					wifiLock.setReferenceCounted(false);
					try {
						wifiLock.acquire();
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}
				}

				String destinationName = toFile.getAbsolutePath();

				Intent intent = new Intent();
				intent.setAction(BROADCAST_DOWNLOADING);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The source extras are copied first, so the URI and resolved path put after them
				// replace any same-named extras.
				if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
				intent.putExtra(EXTRA_FROM_URI, fromUri);
				intent.putExtra(EXTRA_TO_PATH, destinationName);
				broadcastManager.sendBroadcast(intent);

				progressListener = new ProgressListener(fromUri, new Intent(sourceIntent));

				// The total size and each progress step reach the listener from here.
				HttpFetcher.fetchToFile(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressListener);
			} catch (IOException e) {
				e.printStackTrace();
				sendErrorBroadcast(fromUri, e.getMessage(), sourceIntent);
				toFile = null;
			} finally {
				// Runs on success, on IOException and on any other exception, so the lock is never
				// left held.
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
			}
		}

		return toFile;
	}

	/**
	 * Every send helper follows this pattern: action, default category, the source intent's
	 * extras, then the URI and stage-specific extras.
	 */
	private void sendDownloadedBroadcast(String fromUri, String toPath, Intent sourceIntent) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendProgressBroadcast(String fromUri, long totalBytes, long progressBytes, Intent sourceIntent) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
		intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendErrorBroadcast(String fromUri, String errorMessage, Intent sourceIntent) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The cancelled broadcast uses the ACTION_CANCELLED string as its action.
	 */
	private void sendCancelledBroadcast(String fromUri, Intent sourceIntent) {
		Intent intent = new Intent();
		intent.setAction(ACTION_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		broadcastManager.sendBroadcast(intent);
	}
}
