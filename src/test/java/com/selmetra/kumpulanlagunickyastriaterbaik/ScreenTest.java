/*
 * Drives the app's launcher screen under Robolectric: StartApp.launch starts the activity with its
 * services run by a ServiceRunner, and each test clicks rows or buttons, then pumps the runner
 * until the expected state appears. Media is faked through Robolectric's shadows. registerMedia
 * tells ShadowMediaPlayer about a source, the create listener keeps the newest MediaPlayer in
 * player, and ShadowMediaMetadataRetriever supplies tags or failures. savePlaylist writes a
 * playlist of the test's own before launch.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set from the create listener, so it holds the MediaPlayer created last, whatever code
     * created it.
     */
    private final AtomicReference<MediaPlayer> player = new AtomicReference<>();
    private ServiceRunner runner;
    private Activity screen;

    @Before
    public void setUp() {
        // A new runner per test, which also marks external storage as mounted for the audio cache.
        runner = new ServiceRunner();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));
    }

    @After
    public void tearDown() {
        // Destroys the services this test started so none carry into the next.
        runner.stopAll();
    }

    /** Saves a playlist of the run's own, which the screen then loads. */
    private void savePlaylist(String... paths) throws Exception {
        Playlist playlist = new Playlist();
        playlist.id = "own";
        // Track i is titled "Song i" with description "Own song i", so the first track is Song 0,
        // as the track info tests expect.
        for (int i = 0; i < paths.length; i++) {
            playlist.tracks.add(new AudioItem("Song " + i, paths[i], "Own song " + i, "audio"));
        }
        // Written under the screen's own playlist filename, which a launch loads, as the second
        // launch in the first test shows.
        new Playlist.PlaylistLoader(playlist).write(app, Audioplayer_1598372825_2b01a856e4.PLAYLIST_FILENAME);
    }

    private ActivityController<? extends Activity> launch() throws Exception {
        ActivityController<? extends Activity> controller = StartApp.launch(runner);
        screen = controller.get();
        return controller;
    }

    private View row(int position) {
        RecyclerView list = screen.findViewById(R.id.track_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be used.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void registerMedia(String path) {
        // Gives the shadow player a 60000 ms track with no preparation delay, so playback of this
        // source can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void assertPlays(String path) {
        // Playback starts through services and queued work, so pump until the newest player
        // reports playing.
        runner.until(() -> player.get() != null && player.get().isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(player.get()).getDataSource());
    }

    @Test
    public void launchListsTheBundledTracksAndLaterLoadsTheSavedPlaylist() throws Exception {
        String[] titles = app.getResources().getStringArray(R.array.track_titles);
        ActivityController<? extends Activity> first = launch();
        assertTrue(StartApp.screenText(row(0)).startsWith(titles[0] + "\n"
                + app.getResources().getStringArray(R.array.track_descriptions)[0]));
        assertEquals(titles.length, ((RecyclerView) screen.findViewById(R.id.track_list)).getAdapter().getItemCount());
        // The first launch, with no saved file, writes the playlist file itself.
        assertTrue(app.getFileStreamPath(Audioplayer_1598372825_2b01a856e4.PLAYLIST_FILENAME).exists());
        first.pause().stop().destroy();

        // Registered after the first run, so it records only the second launch, which must load
        // the saved file without expanding again.
        LocalBroadcasts broadcasts = new LocalBroadcasts(
                Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        launch();
        assertEquals(Arrays.asList(Audioplayer_1598372825_2b01a856e4_PlaylistManager.BROADCAST_PLAYLIST_LOADED),
                broadcasts.actions());
        assertTrue(StartApp.screenText(row(1)).startsWith(titles[1] + "\n"));
    }

    @Test
    public void tappingATrackPlaysItAndTheControlPausesAndResumes() throws Exception {
        String path = app.getResources().getStringArray(R.array.track_files)[1];
        registerMedia(path);
        launch();
        row(1).performClick();
        assertPlays(path);

        TextView control = screen.findViewById(R.id.play_pause);
        control.performClick();
        assertFalse(player.get().isPlaying());
        // While paused, the control offers resume; after resuming it offers pause again.
        assertEquals(app.getString(R.string.resume), control.getText().toString());
        control.performClick();
        assertTrue(player.get().isPlaying());
        assertEquals(app.getString(R.string.pause), control.getText().toString());
    }

    @Test
    public void downloadedTrackPlaysFromTheCache() throws Exception {
        byte[] song = "audio bytes".getBytes();
        // Not gated, so the server sends the whole body at once; try-with-resources stops the
        // server when the test ends.
        try (LocalHttpServer server = new LocalHttpServer().serve("/song.mp3", 200, "audio/mpeg", song, false)) {
            String url = server.url("/song.mp3");
            savePlaylist(url);
            LocalBroadcasts cache = new LocalBroadcasts("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.DOWNLOADED");
            launch();
            row(0).findViewById(R.id.track_download).performClick();
            // The download goes through the audio cache service, so pump until its DOWNLOADED
            // broadcast arrives.
            runner.until(() -> cache.last("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.DOWNLOADED") != null);

            String cached = cache.last("com.selmetra.kumpulanlagunickyastriaterbaik.AudioCache.broadcast.DOWNLOADED")
                    .getStringExtra("com.selmetra.kumpulanlagunickyastriaterbaik.extra.TO_PATH");
            // The cached file holds the whole body: 11 bytes for "audio bytes".
            assertEquals(song.length, new File(cached).length());
            registerMedia(cached);
            row(0).performClick();
            // Tapping the row now plays the cached file rather than the URL.
            assertPlays(cached);
        }
    }

    private void showTrackInfo() {
        row(0).findViewById(R.id.track_info).performClick();
        assertTrue(shadowOf(screen).getDialogById(3).isShowing()); // while the tags are read
    }

    private String trackInfoShown() {
        runner.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The progress dialog with id 3 must be gone once the alert with the tags shows.
        assertNull(shadowOf(screen).getDialogById(3));
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void trackInfoShowsTheTags() throws Exception {
        String path = "/music/tagged.mp3";
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Singer");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Best of");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Rock");
        savePlaylist(path);
        launch();
        showTrackInfo();

        // The arguments are title, artist, album, genre, an empty fifth value and the path;
        // reading the tags also sets the header to title and artist.
        assertEquals(app.getString(R.string.track_info_text, "Song 0", "Some Singer", "Best of", "Rock", "", path), trackInfoShown());
        assertEquals("Song 0 - Some Singer", ((TextView) screen.findViewById(R.id.track_header)).getText().toString());
    }

    @Test
    public void trackInfoWithoutTagsShowsTheTitleAndPath() throws Exception {
        savePlaylist("/music/plain.mp3");
        launch();
        showTrackInfo();
        // With no tags each tag field is an empty string, leaving only the title and path.
        assertEquals(app.getString(R.string.track_info_text, "Song 0", "", "", "", "", "/music/plain.mp3"), trackInfoShown());
    }

    @Test
    public void unreadableMediaClosesTheProgressAndToasts() throws Exception {
        String path = "/music/broken.mp3";
        // The shadow retriever throws for this source, so reading the tags fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("not audio"));
        savePlaylist(path);
        launch();
        showTrackInfo();
        runner.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getDialogById(3));
        // The activity keeps the exception's message in errorMessage.
        assertEquals("not audio", ((Audioplayer_1598372825_2b01a856e4) screen).errorMessage);
    }
}
