/*
 * Checks the playlist manager service by running single intents through it and reading back what
 * it leaves behind: the local broadcasts it sends, the playlist it holds through
 * getCurrentPlaylist, the status it keeps in shared preferences and the files it writes. Each test
 * builds intents with intent or expandIntent and runs them with handle. LocalBroadcasts then
 * delivers the queued broadcasts so their actions and status extras can be asserted. Three tests
 * also drive other manager classes, such as Audioplayer_1598372825_169db7ede4_PlaylistManager, the
 * same way, each under its own action and broadcast names.
 */
package com.selmetra.kumpulanlagunickyastriaterbaik;

import static com.selmetra.kumpulanlagunickyastriaterbaik.Audioplayer_1598372825_2b01a856e4_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalBroadcasts broadcasts;

    @Before
    public void setUp() {
        // The current playlist is static, so it outlives a test; clearing it makes each test start
        // without one, which expandWithoutAPlaylistIsAnError relies on.
        setCurrentPlaylist(null);
        // Registered before any work runs, so it records only this test's broadcasts of these five
        // actions, and only once actions() or last() idles the main looper.
        broadcasts = new LocalBroadcasts(BROADCAST_PLAYLIST_LOADED, BROADCAST_PLAYLIST_NOT_LOADED,
                BROADCAST_PLAYLIST_EXPANDED, BROADCAST_PLAYLIST_SAVED, BROADCAST_ERROR);
    }

    /**
     * Naming the manager class as the component lets Robolectric build that service for the
     * intent; the data URI is null.
     */
    private static Intent intent(String action) {
        return new Intent(action, null, RuntimeEnvironment.getApplication(),
                Audioplayer_1598372825_2b01a856e4_PlaylistManager.class);
    }

    /** Runs the intent through a new service as Android would, on the calling thread. */
    private static void handle(Intent intent) {
        // handleIntent calls onHandleIntent directly, so an intent run here never goes through
        // onStartCommand, the path the cancel test uses.
        Robolectric.buildIntentService(Audioplayer_1598372825_2b01a856e4_PlaylistManager.class, intent)
                .create().handleIntent().destroy();
    }

    /**
     * The four resource arrays are read index by index, so track i takes titles[i] and files[i];
     * EXTRA_SAVE_AFTER_EXPANDING also writes the result to the filename and sends SAVED after
     * EXPANDED.
     */
    private static Intent expandIntent(String filename) {
        return intent(ACTION_EXPAND)
                .putExtra(EXTRA_FILES_RES_ID, R.array.track_files)
                .putExtra(EXTRA_TITLES_RES_ID, R.array.track_titles)
                .putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.track_descriptions)
                .putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.track_types)
                .putExtra(EXTRA_FILENAME, filename)
                .putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
    }

    /**
     * Has an id, title and creator but no tracks; expanding fills the tracks and keeps these
     * fields, which savedPlaylistLoadsFresh reads back from the file.
     */
    private static void setNewPlaylist() {
        Playlist playlist = new Playlist();
        playlist.id = "main";
        playlist.title = "Songs";
        playlist.creator = "someone";
        setCurrentPlaylist(playlist);
    }

    private String errorStatus() {
        return broadcasts.last(BROADCAST_ERROR).getStringExtra(EXTRA_STATUS);
    }

    @Test
    public void expandBuildsTheTracksAndSavesThem() {
        setNewPlaylist();
        handle(expandIntent("songs.playlist"));

        // Exactly these two, in this order: the save runs after the expand, and no error is sent.
        assertEquals(Arrays.asList(BROADCAST_PLAYLIST_EXPANDED, BROADCAST_PLAYLIST_SAVED), broadcasts.actions());
        Playlist expanded = getCurrentPlaylist();
        String[] titles = app.getResources().getStringArray(R.array.track_titles);
        assertEquals(titles.length, expanded.tracks.size());
        assertEquals(titles[1], expanded.tracks.get(1).title);
        assertEquals(app.getResources().getStringArray(R.array.track_files)[1], expanded.tracks.get(1).path);
        assertEquals("someone", expanded.creator);
        assertTrue(app.getFileStreamPath("songs.playlist").exists());
    }

    @Test
    public void expandWithoutAPlaylistIsAnError() {
        // No setNewPlaylist here, so the playlist is still null from setUp and the expand ends
        // with a single ERROR broadcast.
        handle(expandIntent("songs.playlist"));
        assertEquals(Arrays.asList(BROADCAST_ERROR), broadcasts.actions());
        assertEquals("ERROR_EXPANDING", errorStatus());
    }

    @Test
    public void savedPlaylistLoadsFresh() {
        setNewPlaylist();
        handle(expandIntent("songs.playlist"));
        // Keep the saved playlist for comparing, then clear the static one so everything checked
        // after the load must come from the file.
        Playlist saved = getCurrentPlaylist();
        setCurrentPlaylist(null);

        handle(newLoadIntent(app, "songs.playlist"));

        Intent loaded = broadcasts.last(BROADCAST_PLAYLIST_LOADED);
        assertEquals("main", loaded.getStringExtra(EXTRA_PLAYLIST_ID));
        // A successful load stores FRESH as the status and also hands the same playlist to
        // AudioService.
        assertEquals(PlaylistStatus.FRESH, getStatus(app));
        Playlist playlist = getCurrentPlaylist();
        assertEquals(saved.tracks.size(), playlist.tracks.size());
        assertEquals(saved.tracks.get(2).description, playlist.tracks.get(2).description);
        assertEquals("Songs", playlist.title);
        assertEquals("someone", playlist.creator);
        assertEquals(playlist, AudioService.getPlaylist());
    }

    @Test
    public void oldMissingOrUnnamedFilesDoNotLoad() throws Exception {
        setNewPlaylist();
        handle(intent(ACTION_SAVE).putExtra(EXTRA_FILENAME, "old.playlist"));
        // The file is now at least 20 ms old, past the 10 ms max age given next, so the load
        // refuses it as STALE.
        Thread.sleep(20);
        handle(intent(ACTION_LOAD).putExtra(EXTRA_FILENAME, "old.playlist").putExtra(EXTRA_MAX_AGE_MILLISECS, 10L));
        assertEquals("STALE", broadcasts.last(BROADCAST_PLAYLIST_NOT_LOADED).getStringExtra(EXTRA_STATUS));

        // A missing file is not an error: it gives NOT_LOADED with NOT_FOUND and echoes the
        // filename.
        handle(newLoadIntent(app, "missing.playlist"));
        Intent notLoaded = broadcasts.last(BROADCAST_PLAYLIST_NOT_LOADED);
        assertEquals("NOT_FOUND", notLoaded.getStringExtra(EXTRA_STATUS));
        assertEquals("missing.playlist", notLoaded.getStringExtra(EXTRA_FILENAME));

        // An empty name, by contrast, gives an ERROR broadcast with ERROR_LOADING rather than
        // NOT_LOADED.
        handle(newLoadIntent(app, ""));
        assertEquals("ERROR_LOADING", errorStatus());

        // A backslash-u escape with the non-hex digits zz makes the file unreadable; such a file
        // gives NOT_LOADED with ERROR_LOADING.
        Files.write(app.getFileStreamPath("broken.playlist").toPath(), "title=\\u00zz\n".getBytes());
        handle(newLoadIntent(app, "broken.playlist"));
        assertEquals("ERROR_LOADING", broadcasts.last(BROADCAST_PLAYLIST_NOT_LOADED).getStringExtra(EXTRA_STATUS));
        // None of the four loads in this test may have succeeded.
        assertFalse(broadcasts.actions().contains(BROADCAST_PLAYLIST_LOADED));
    }

    @Test
    public void aCopyTakingFullPathsSavesAndLoadsThere() {
        setNewPlaylist();
        // An absolute path under the cache directory, not a bare name in the files directory, is
        // used for both the save and the load.
        String path = new File(app.getCacheDir(), "full.playlist").getPath();
        Intent save = new Intent(Audioplayer_1598372825_169db7ede4_PlaylistManager.ACTION_SAVE).putExtra(EXTRA_FILENAME, path);
        for (Intent work : new Intent[] {save, Audioplayer_1598372825_169db7ede4_PlaylistManager.createLoadIntent(app, path)}) {
            // The save gets the playlist set by setNewPlaylist; the load starts with none, so the
            // title checked after it must come from the file.
            Audioplayer_1598372825_169db7ede4_PlaylistManager.setCurrentPlaylist(work == save ? getCurrentPlaylist() : null);
            Robolectric.buildIntentService(Audioplayer_1598372825_169db7ede4_PlaylistManager.class, work)
                    .create().handleIntent().destroy();
        }
        assertTrue(new File(path).exists());
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1598372825_169db7ede4_PlaylistManager.readStatus(app));
        assertEquals("Songs", Audioplayer_1598372825_169db7ede4_PlaylistManager.getCurrentPlaylist().title);
    }

    @Test
    public void saveNeedsAPlaylistAndAName() {
        // Without a current playlist a save sends ERROR with ERROR_SAVING and writes no file.
        handle(intent(ACTION_SAVE).putExtra(EXTRA_FILENAME, "songs.playlist"));
        assertEquals("ERROR_SAVING", errorStatus());
        assertFalse(app.getFileStreamPath("songs.playlist").exists());

        setNewPlaylist();
        // With a playlist but no filename the stored status becomes ERROR_SAVING.
        handle(intent(ACTION_SAVE));
        assertEquals(PlaylistStatus.ERROR_SAVING, getStatus(app));

        handle(intent(ACTION_SAVE).putExtra(EXTRA_FILENAME, "songs.playlist"));
        assertEquals("songs.playlist", broadcasts.last(BROADCAST_PLAYLIST_SAVED).getStringExtra(EXTRA_FILENAME));
        assertEquals(PlaylistStatus.SAVED, getStatus(app));
    }

    @Test
    public void cancelEndsLoadingAndExpanding() {
        setNewPlaylist();
        // Gives the jobs below a file and a playlist, so only the cancel can end them; its SAVED
        // broadcast is the first one recorded.
        handle(intent(ACTION_SAVE).putExtra(EXTRA_FILENAME, "songs.playlist"));

        for (Intent work : new Intent[] {newLoadIntent(app, "songs.playlist"), expandIntent("songs.playlist")}) {
            Audioplayer_1598372825_2b01a856e4_PlaylistManager service =
                    Robolectric.buildIntentService(Audioplayer_1598372825_2b01a856e4_PlaylistManager.class, work).create().get();
            // The cancel reaches onStartCommand before onHandleIntent runs the job, so the job
            // ends with a cancelled status instead of its LOADED or EXPANDED broadcast.
            service.onStartCommand(intent(ACTION_CANCEL), 0, 1);
            service.onHandleIntent(work);
        }

        broadcasts.actions();
        List<String> statuses = new ArrayList<>();
        for (Intent error : broadcasts.received) {
            statuses.add(error.getStringExtra(EXTRA_STATUS));
        }
        // Three broadcasts in all: the save's, which carries no status, then one per cancelled
        // job, in the order they ran.
        assertEquals(Arrays.asList(null, "CANCELLED_LOADING", "CANCELLED_EXPANDING"), statuses);
        assertNull(broadcasts.last(BROADCAST_PLAYLIST_LOADED));
        assertNull(broadcasts.last(BROADCAST_PLAYLIST_EXPANDED));

        // Gives each other manager class the same current playlist, so their expand has a playlist
        // to work on.
        Audioplayer_1598372824_f747e78066_PlaylistManager.setCurrentPlaylist(getCurrentPlaylist());
        Audioplayer_1598372825_169db7ede4_PlaylistManager.setCurrentPlaylist(getCurrentPlaylist());
        Audioplayer_1598372824_0d9514c227_PlaylistManager.setCurrentPlaylist(getCurrentPlaylist());
        Audioplayer_1598372825_27dbee2fba_PlaylistManager.setCurrentPlaylist(getCurrentPlaylist());
        Audioplayer_1598372825_3be9cba5dc_PlaylistManager.setCurrentPlaylist(getCurrentPlaylist());
        // Maps each class to the prefix its action and broadcast names start with, each taken from
        // that class's own getter; Map.of has no fixed order, so the assertion message names the
        // failing class.
        Map<Class<? extends IntentService>, String> copies = Map.of(
                Audioplayer_1598372824_f747e78066_PlaylistManager.class, Audioplayer_1598372824_f747e78066_PlaylistManager.getPackagePrefix(),
                Audioplayer_1598372825_169db7ede4_PlaylistManager.class, Audioplayer_1598372825_169db7ede4_PlaylistManager.getActionPrefix(),
                Audioplayer_1598372824_0d9514c227_PlaylistManager.class, Audioplayer_1598372824_0d9514c227_PlaylistManager.getPreferencesName() + ".",
                Audioplayer_1598372825_27dbee2fba_PlaylistManager.class, Audioplayer_1598372825_27dbee2fba_PlaylistManager.getActionPrefix(),
                Audioplayer_1598372825_3be9cba5dc_PlaylistManager.class, Audioplayer_1598372825_3be9cba5dc_PlaylistManager.getActionPrefix());
        for (Map.Entry<Class<? extends IntentService>, String> copy : copies.entrySet()) {
            LocalBroadcasts copyErrors = new LocalBroadcasts(copy.getValue() + "broadcast.ERROR");
            // Keeps expandIntent's extras and swaps only the action for the class's own EXPAND
            // action.
            Intent expand = expandIntent("songs.playlist").setAction(copy.getValue() + "action.EXPAND");
            IntentServiceController<? extends IntentService> other = Robolectric.buildIntentService(copy.getKey(), expand).create();
            // As above, the cancel reaches onStartCommand before handleIntent runs the expand, and
            // it carries the class's own CANCEL action.
            other.get().onStartCommand(new Intent(copy.getValue() + "action.CANCEL"), 0, 1);
            other.handleIntent();
            assertEquals(copy.getKey().getSimpleName(), 1, copyErrors.actions().size());
            assertEquals("CANCELLED_EXPANDING", copyErrors.received.get(0).getStringExtra(EXTRA_STATUS));
        }
    }

    @Test
    public void eachStatusWrittenIsReadBack() {
        List<String> seen = new ArrayList<>();
        // The status lives in the preferences file named by getKeyPrefix without its last
        // character.
        SharedPreferences prefs = app.getSharedPreferences(getKeyPrefix().substring(0, getKeyPrefix().length() - 1),
                Context.MODE_PRIVATE);
        // Each change notification records the status together with what isLoading, isSaving and
        // isExpanding report at that moment.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> seen.add(getStatus(app)
                + (isLoading(app) ? " loading" : "") + (isSaving(app) ? " saving" : "") + (isExpanding(app) ? " expanding" : ""));
        prefs.registerOnSharedPreferenceChangeListener(listener);
        setNewPlaylist();

        handle(expandIntent("songs.playlist"));
        handle(newLoadIntent(app, "songs.playlist"));

        // An expand that saves afterwards sets all three flags at once; the save and the load then
        // each set only their own flag, and each job ends with its final status and no flags.
        assertEquals(Arrays.asList("EXPANDING loading saving expanding", "EXPANDED", "SAVING saving", "SAVED",
                "LOADING loading", "FRESH"), seen);

        // Audioplayer_1598372824_0d9514c227_PlaylistManager loads the file written above and
        // records FRESH under STATUS in its own preferences.
        Robolectric.buildIntentService(Audioplayer_1598372824_0d9514c227_PlaylistManager.class,
                Audioplayer_1598372824_0d9514c227_PlaylistManager.buildLoadIntent(app, "songs.playlist")).create().handleIntent();
        assertEquals("FRESH", app.getSharedPreferences(Audioplayer_1598372824_0d9514c227_PlaylistManager.getPreferencesName(),
                Context.MODE_PRIVATE).getString("STATUS", null));
    }
}
