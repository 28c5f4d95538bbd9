/*
 * Runs AudioCacheService in Robolectric against a local HTTP server and checks what it does
 * through the broadcasts it sends, its cache queries and the files it leaves. setUp builds the
 * server, the service and a recorder for seven AudioCache broadcasts. Each test starts work
 * through onStartCommand or the service's own methods, then waits with runner.until or runner.pump
 * for the broadcast or state it expects. tearDown stops the service, closes the server and calls
 * register with null for every file in the app's private storage.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.selmetra.kumpulanlagunickyastriaterbaik.";
    private static final byte[] SONG = "an audio file's bytes".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalHttpServer server;
    private ServiceRunner runner;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    private LocalBroadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        // Four paths are served: two normal files, a 404 answer, and a slow file whose last
        // argument is true. The tests hold the slow file with gate and watch it with halfSent.
        server = new LocalHttpServer()
                .serve("/a.mp3", 200, "audio/mpeg", SONG, false)
                .serve("/b.mp3", 200, "audio/mpeg", SONG, false)
                .serve("/slow.mp3", 200, "audio/mpeg", SONG, true)
                .serve("/missing.mp3", 404, "text/plain", "gone".getBytes(), false);
        runner = new ServiceRunner();
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // runner.add returns the service of the created controller, and the tests call that
        // service directly.
        service = runner.add(controller);
        // These are the seven AudioCache broadcast actions that the assertions look at.
        broadcasts = new LocalBroadcasts(P + "AudioCache.broadcast.STATUS_CHANGE", P + "AudioCache.broadcast.DOWNLOADED",
                P + "AudioCache.broadcast.ALREADY_IN_CACHE", P + "AudioCache.broadcast.DELETED",
                P + "AudioCache.broadcast.SAVED", P + "AudioCache.broadcast.LOADED", P + "AudioCache.broadcast.ERROR");
    }

    @After
    public void tearDown() {
        runner.stopAll();
        server.close();
        // This is the same register call with null that cacheIsSavedWhenChangedAndLoadsBack makes
        // before it starts its second service.
        for (String file : app.fileList()) {
            AudioCacheService.register(file, null);
        }
    }

    private static Intent action(String name) {
        return new Intent(P + "AudioCache.action." + name);
    }

    /**
     * Counts how often one AudioCache broadcast, named without its prefix, was received. For
     * example, if the received actions are SAVED, ERROR, SAVED, then count("SAVED") is 2.
     */
    private int count(String broadcast) {
        int count = 0;
        for (String action : broadcasts.actions()) {
            count += action.equals(P + "AudioCache.broadcast." + broadcast) ? 1 : 0;
        }
        return count;
    }

    /**
     * Collects, in the order received, the extra.STATUS of each recorded broadcast whose
     * extra.FILE equals url. Broadcasts for other files are skipped.
     */
    private List<String> statusesOf(String url) {
        List<String> statuses = new ArrayList<>();
        broadcasts.actions();
        for (Intent intent : broadcasts.received) {
            if (url.equals(intent.getStringExtra(P + "extra.FILE"))) {
                statuses.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return statuses;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void downloadThroughTheBinderCachesTheFileAndAutoplays() throws Exception {
        // The binder returned by onBind hands out the service itself as the AudioCacheManager,
        // which the next line checks.
        AudioCacheManager manager = ((ServiceBinder<AudioCacheManager>) service.onBind(new Intent())).getService();
        assertSame(service, manager);
        String url = server.url("/a.mp3");
        // The test does not look at the autoplay intent's contents. It only checks that the
        // service sent it, seen as the first broadcast the app recorded.
        PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("autoplay"), PendingIntent.FLAG_IMMUTABLE);
        service.onStartCommand(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", url)
                .putExtra(P + "extra.AUTOPLAY", true).putExtra(P + "extra.AUTOPLAY_INTENT", autoplay), 0, 1);
        runner.until(() -> manager.isCached(url));

        // The first download of a url goes through exactly these three statuses, in this order.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusesOf(url));
        assertArrayEquals(SONG, Files.readAllBytes(new File(manager.getPath(url)).toPath()));
        assertTrue(manager.getPath(url).startsWith(service.getCacheDirectory()));
        assertEquals("autoplay", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // A second request for a cached url is answered with ALREADY_IN_CACHE instead of a new
        // download. By then the service has left the foreground.
        manager.download(url);
        runner.pump();
        assertEquals(url, broadcasts.last(P + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.FROM_URI"));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void failedDownloadEndsInError() {
        String url = server.url("/missing.mp3");
        // The 404 answer ends the item in ERROR. The ERROR broadcast carries a message that names
        // the status code, and it carries it in extra.FILE.
        service.download(url);
        runner.until(() -> service.getItem(url).state == CacheItem.State.ERROR);
        assertTrue(broadcasts.last(P + "AudioCache.broadcast.ERROR").getStringExtra(P + "extra.FILE").contains("404"));
        assertFalse(service.isCached(url));
    }

    @Test
    public void downloadCutShortIsNotCachedAndTheNextOneIs() throws Exception {
        String url = server.url("/slow.mp3");
        // With cutShort set, the slow response ends early. Neither a cache entry nor a file at the
        // would-be path may remain. getPath still returns a path for an uncached url.
        server.cutShort.set(true);
        service.download(url);
        runner.until(() -> service.getItem(url).state == CacheItem.State.ERROR);
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getPath(url)).exists());

        // Releasing gate lets a retry of the same url finish and be cached with all its bytes.
        server.gate.countDown();
        service.download(url);
        runner.until(() -> service.isCached(url));
        assertArrayEquals(SONG, Files.readAllBytes(new File(service.getPath(url)).toPath()));
    }

    @Test
    public void cancelEndsAQueuedOrRunningDownloadAndTheNextOneRuns() throws Exception {
        // Pass one cancels while the item is still QUEUED; pass two cancels once it is
        // DOWNLOADING. Each pass gets its own slow server, which try-with-resources closes. The
        // next url differs between passes because a.mp3 is already cached after pass one, so
        // isCached(next) would prove nothing the second time.
        for (boolean running : new boolean[] {false, true}) {
            try (LocalHttpServer slow = new LocalHttpServer().serve("/slow.mp3", 200, "audio/mpeg", SONG, true)) {
                String url = slow.url("/slow.mp3");
                String next = server.url(running ? "/b.mp3" : "/a.mp3");
                service.download(url);
                service.download(next);
                runner.startAll();
                assertTrue(slow.halfSent.await(10, TimeUnit.SECONDS));
                if (running) {
                    NotificationManager notifications = service.getSystemService(NotificationManager.class);
                    // Waits until the download notification's progress maximum equals SONG.length
                    // before the item's state and the notification's title are checked.
                    runner.until(() -> shadowOf(notifications).getNotification(R.id.audio_download_notification)
                            .extras.getInt(Notification.EXTRA_PROGRESS_MAX) == SONG.length);
                    Notification progress = shadowOf(notifications).getNotification(R.id.audio_download_notification);
                    assertEquals(CacheItem.State.DOWNLOADING, service.getItem(url).state);
                    assertEquals(app.getString(R.string.status_downloading), progress.extras.getString(Notification.EXTRA_TITLE));
                } else {
                    assertEquals(CacheItem.State.QUEUED, service.getItem(url).state);
                }
                // After the cancel, the held response is released and given time to finish. The
                // item must stay CANCELLED and uncached, and the next queued download must still
                // run.
                service.cancelDownload(url);
                runner.until(() -> service.getItem(url).state == CacheItem.State.CANCELLED);
                slow.gate.countDown();
                Thread.sleep(100);
                runner.pump();
                assertEquals(CacheItem.State.CANCELLED, service.getItem(url).state);
                assertFalse(service.isCached(url));
                runner.until(() -> service.isCached(next));
            }
        }
    }

    @Test
    public void deleteRemovesACachedFile() {
        String url = server.url("/a.mp3");
        service.download(url);
        runner.until(() -> service.isCached(url));
        String path = service.getPath(url);

        // DELETE names the url in extra.FROM_URI. The DELETED broadcast reports the removed cache
        // path in extra.TO_PATH.
        service.onStartCommand(action("DELETE").putExtra(P + "extra.FROM_URI", url), 0, 2);
        runner.until(() -> count("DELETED") == 1);
        assertEquals(path, broadcasts.last(P + "AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void cacheIsSavedWhenChangedAndLoadsBack() {
        service.setCurrent("songs.cache");
        runner.until(() -> count("ERROR") == 1); // no such file yet
        String url = server.url("/a.mp3");
        service.download(url);
        runner.until(() -> service.isCached(url) && count("SAVED") == 1); // saved once the download ends

        // With ONLY_IF_CHANGED set and nothing changed since the save that followed the download,
        // no new SAVED is sent. A plain SAVE_CACHE saves anyway, which gives the second SAVED.
        Intent saveIfChanged = action("SAVE_CACHE").putExtra(P + "extra.ONLY_IF_CHANGED", true);
        service.onStartCommand(saveIfChanged, 0, 2);
        runner.pump();
        assertEquals(1, count("SAVED"));
        service.onStartCommand(action("SAVE_CACHE"), 0, 3);
        runner.until(() -> count("SAVED") == 2);
        assertTrue(app.getFileStreamPath("songs.cache").exists());

        // A new service instance must rebuild the cache from the saved file alone.
        runner.stopAll();
        AudioCacheService.register("songs.cache", null);
        AudioCacheService fresh = runner.add(Robolectric.buildService(AudioCacheService.class).create());
        for (int load = 1; load <= 2; load++) { // not yet the current file: each request reads it
            // The lambda below needs an effectively final copy of the loop counter.
            int loaded = load;
            fresh.onStartCommand(action("LOAD_CACHE").putExtra(P + "extra.FILENAME", "songs.cache"), 0, load);
            runner.until(() -> count("LOADED") == loaded);
        }
        // Once songs.cache is the current file, LOAD_CACHE without a file name loads it, and the
        // url comes back as DOWNLOADED.
        fresh.setCurrent("songs.cache");
        fresh.onStartCommand(action("LOAD_CACHE"), 0, 3);
        runner.until(() -> count("LOADED") == 3);
        assertTrue(fresh.isCached(url));
        assertEquals(CacheItem.State.DOWNLOADED, fresh.getItem(url).state);
    }

    @Test
    public void switchingMergingAndDownloadsForAnotherFile() throws Exception {
        String a = server.url("/a.mp3");
        service.setCurrent("a.cache");
        service.download(a);
        runner.until(() -> service.isCached(a) && count("SAVED") == 1); // saved once the download ends
        // Switching the current file saves again, and the new current file, b.cache, does not hold
        // a.
        service.setCurrent("b.cache");
        runner.until(() -> count("SAVED") == 2);
        assertFalse(service.isCached(a));

        // loadAndMerge brings a's entry into b.cache's map and removes a.cache from storage.
        service.loadAndMerge("a.cache");
        runner.until(() -> service.isCached(a) && !app.getFileStreamPath("a.cache").exists());

        // The slow download is started under b.cache and held half sent while the current file
        // switches to c.cache. b.cache is saved at the switch. Even so, the download that ends
        // afterwards is still written into b.cache, as the read below shows together with the
        // merged a.
        String slow = server.url("/slow.mp3");
        service.download(slow);
        runner.startAll();
        assertTrue(server.halfSent.await(10, TimeUnit.SECONDS));
        service.setCurrent("c.cache");
        runner.until(() -> count("SAVED") == 3); // b.cache, before the download ends
        server.gate.countDown();
        runner.until(() -> count("DOWNLOADED") == 2);
        assertEquals(slow, broadcasts.last(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));
        AudioCacheMap saved = AudioCacheMap.read(app, "b.cache");
        assertTrue(saved.isCached(slow));
        assertTrue(saved.isCached(a));
    }
}
