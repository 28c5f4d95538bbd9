package com.selmetra.kumpulanlagunickyastriaterbaik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL over HTTP into a file.
 */
final class HttpFetcher {
	/** Told the size of a fetch and each step of it. */
	interface FetchListener {
		/** The size of the buffer the fetch writes through. */
		int bufferSize();

		/** Called after each write with the bytes written so far; true stops the fetch. */
		boolean onProgress(long bytesWritten);

		/** The length the server gave, or -1 when it gave none. */
		void setTotalBytes(long totalBytes);
	}

	private HttpFetcher() {
	}

	/**
	 * Fetches uri into file. An HTTP error, or a response whose MIME type is in
	 * unacceptableMimeTypes, is refused with an IOException that says why, as is a body shorter
	 * than the length the server gave.
	 */
	static void fetchToFile(String uri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
			FetchListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			if (acceptHeader != null) {
				connection.setRequestProperty("Accept", acceptHeader);
			}
			int code = connection.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + uri);
			}
			String contentType = connection.getContentType();
			String mimeType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase();
			if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
				throw new IOException("Unacceptable MIME type " + mimeType + ": " + uri);
			}
			long totalBytes = connection.getContentLengthLong();
			listener.setTotalBytes(totalBytes);
			byte[] buffer = new byte[listener.bufferSize()];
			long written = 0;
			boolean complete = false;
			InputStream in = connection.getInputStream();
			// A fetch that is stopped or fails deletes its part-file, once the streams are closed.
			try (in; OutputStream out = new FileOutputStream(file)) {
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					written += count;
					if (listener.onProgress(written)) {
						return;
					}
				}
				if (totalBytes >= 0 && written < totalBytes) {
					throw new IOException("Body ended after " + written + " of " + totalBytes + " bytes: " + uri);
				}
				complete = true;
			} finally {
				if (!complete) {
					file.delete();
				}
			}
		} finally {
			connection.disconnect();
		}
	}
}
