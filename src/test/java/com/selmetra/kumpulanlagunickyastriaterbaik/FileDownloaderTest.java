/*
 * Drives FileDownloader, an intent service, directly against a local HTTP server. It checks the
 * order of the broadcasts it sends, the file it writes and the errors it reports. Most tests run
 * one intent synchronously through handle. The cancel test instead runs the download on its own
 * thread, so cancel requests can arrive while the response is held half sent.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import static com.selmetra.kumpulanlagunickyastriaterbaik.FileDownloader.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private static final byte[] SONG = "not really an mp3, but bytes all the same".getBytes();
    private LocalHttpServer server;
    private LocalBroadcasts broadcasts;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer()
                .serve("/track01.mp3", 200, "audio/mpeg", SONG, false)
                .serve("/slow.mp3", 200, "audio/mpeg", SONG, true)
                .serve("/missing.mp3", 404, "text/plain", "gone".getBytes(), false)
                .serve("/page.mp3", 200, "text/html; charset=utf-8", "<html></html>".getBytes(), false);
        // Records the downloader's four broadcasts and the cancelled action. actions() returns
        // them in the order they were received.
        broadcasts = new LocalBroadcasts(BROADCAST_DOWNLOADING, BROADCAST_PROGRESS, BROADCAST_DOWNLOADED,
                BROADCAST_ERROR, ACTION_CANCELLED);
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds a download intent. A null path leaves out EXTRA_FROM_URI, and text/html is always
     * listed as an unacceptable type.
     */
    private Intent download(String path, File to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
        if (path != null) {
            intent.putExtra(EXTRA_FROM_URI, server.url(path));
        }
        ArrayList<String> unacceptable = new ArrayList<>(Arrays.asList("text/html"));
        return intent.putExtra(EXTRA_TO_PATH, to.getPath()).putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptable);
    }

    /**
     * Creates the service, handles the one intent and destroys it, all on the calling thread
     * before returning.
     */
    private static void handle(Intent intent) {
        Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent().destroy();
    }

    @Test
    public void downloadReportsEachStageAndWritesTheFile() throws Exception {
        File target = new File(dir, "song.mp3");
        handle(download("/track01.mp3", target));

        // This small body gives exactly one PROGRESS broadcast, whose byte count and total both
        // equal the body length.
        assertEquals(Arrays.asList(BROADCAST_DOWNLOADING, BROADCAST_PROGRESS, BROADCAST_DOWNLOADED), broadcasts.actions());
        Intent progress = broadcasts.last(BROADCAST_PROGRESS);
        assertEquals(SONG.length, progress.getLongExtra(EXTRA_PROGRESS_BYTES, 0));
        assertEquals(SONG.length, progress.getLongExtra(EXTRA_TOTAL_BYTES, 0));
        assertEquals(target.getAbsolutePath(), broadcasts.last(BROADCAST_DOWNLOADED).getStringExtra(EXTRA_TO_PATH));
        assertArrayEquals(SONG, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void directoryTargetGetsANameFromTheUrlAndOverwriteFalseKeepsAFile() throws Exception {
        // A directory target takes its file name from the url's last segment, here track01.mp3.
        handle(download("/track01.mp3", dir));
        File guessed = new File(dir, "track01.mp3");
        assertEquals(guessed.getAbsolutePath(), broadcasts.last(BROADCAST_DOWNLOADED).getStringExtra(EXTRA_TO_PATH));
        assertArrayEquals(SONG, Files.readAllBytes(guessed.toPath()));

        broadcasts.received.clear();
        // With EXTRA_OVERWRITE false and the file already present, the server sees no second
        // request and only DOWNLOADED is sent.
        handle(download("/track01.mp3", dir).putExtra(EXTRA_OVERWRITE, false));
        assertEquals(1, server.requests.get());
        assertEquals(Arrays.asList(BROADCAST_DOWNLOADED), broadcasts.actions());
    }

    @Test
    public void badRequestsAndAnswersAreErrors() {
        // All three requests fail: one has no source url, one gets a 404, and one gets a
        // text/html; charset=utf-8 answer that still matches the listed text/html. None of them
        // sends DOWNLOADED.
        handle(download(null, new File(dir, "x.mp3")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_parameters),
                broadcasts.last(BROADCAST_ERROR).getStringExtra(EXTRA_ERROR_MESSAGE));

        handle(download("/missing.mp3", new File(dir, "missing.mp3")));
        assertTrue(broadcasts.last(BROADCAST_ERROR).getStringExtra(EXTRA_ERROR_MESSAGE).contains("404"));

        handle(download("/page.mp3", new File(dir, "page.mp3")));
        assertTrue(broadcasts.last(BROADCAST_ERROR).getStringExtra(EXTRA_ERROR_MESSAGE).contains("text/html"));
        assertFalse(broadcasts.actions().contains(BROADCAST_DOWNLOADED));
    }

    @Test
    public void cancelStopsTheRunningDownloadButNotForAnOlderStamp() throws Exception {
        // The running download is stamped 2000, and a cancel counts only if its stamp is newer.
        Intent work = download("/slow.mp3", new File(dir, "slow.mp3")).putExtra(EXTRA_TIMESTAMP, 2000L);
        FileDownloader service = Robolectric.buildIntentService(FileDownloader.class, work).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(work));
        worker.start();
        assertTrue(server.halfSent.await(10, TimeUnit.SECONDS));

        Intent cancel = new Intent(ACTION_CANCEL).putExtra(EXTRA_FROM_URI, server.url("/slow.mp3"));
        // stale is copied before cancel is changed, so stale keeps 1000 while cancel later gets
        // 3000.
        Intent stale = new Intent(cancel).putExtra(EXTRA_TIMESTAMP, 1000L);
        // A cancel with an older stamp neither stops the download nor reports an error.
        service.onStartCommand(stale, 0, 2);
        service.onHandleIntent(stale); // where IntentService hands each start on
        assertFalse(broadcasts.actions().contains(ACTION_CANCELLED));
        assertFalse(broadcasts.actions().contains(BROADCAST_ERROR));

        // For the newer stamp only onStartCommand is called. The worker must still end cancelled
        // once the held response is released, with no DOWNLOADED and no partial file left.
        service.onStartCommand(cancel.putExtra(EXTRA_TIMESTAMP, 3000L), 0, 3);
        server.gate.countDown();
        worker.join(10000);

        assertTrue(broadcasts.actions().contains(ACTION_CANCELLED));
        assertFalse(broadcasts.actions().contains(BROADCAST_DOWNLOADED));
        assertFalse(new File(dir, "slow.mp3").exists());
    }
}
