/*
 * Robolectric tests of Audio86865's playlist flow. setUp copies AudioServer's files into a
 * temporary folder, serves them locally, starts AudioService through Host and clears the manager's
 * static current playlist. Each test opens the screen and lets Host, or one intent handled at a
 * time, drive the manager. It then checks the list rows, the stored PlaylistStatus, the saved JSON
 * file and the manager's broadcasts with PREFIX stripped. Some tests stop the server or hold
 * intents back to force a failure or a cancel.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.AudioServer;

/** Audio86865's playlist entry, expanded, saved, loaded and refreshed by its manager. */
@RunWith(RobolectricTestRunner.class)
public class Audio86865PlaylistTest {
    /**
     * Actions of this manager's intents and broadcasts start with this; broadcasts() strips it, so
     * "...PlaylistManager.broadcast.ERROR" becomes "broadcast.ERROR".
     */
    private static final String PREFIX = "com.Garvalix.Maher.Al.Mueaqly.Audio86865.PlaylistManager.";
    /**
     * The manager's save file in the app's files folder; one test reads it and rewrites its
     * timestamp.
     */
    private static final String FILENAME = "Audio86865_playlist.json";

    /**
     * A fresh folder for each test, so rewriting list.m3u in one test leaves the others' served
     * files unchanged.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private Application app;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        for (File file : AudioServer.FILES.listFiles()) {
            Files.copy(file.toPath(), new File(served.getRoot(), file.getName()).toPath());
        }
        AudioServer.start(served.getRoot());
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, 3000);
        // The current playlist is set through a static method, so it is cleared here to keep one
        // test's expanded list out of the next.
        Audio86865_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        AudioServer.stop();
    }

    /** Opens the screen from the launcher; with handOn, the host runs what it asks of its services. */
    private ActivityController<Audio86865> open(boolean handOn) {
        ActivityController<Audio86865> controller = Host.launch(0, Audio86865.class);
        // Runs the work that the launch posted to the main looper before any service intent is
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
        // With handOn false, the intents stay queued so that a test can hand them to a manager one
        // at a time.
        if (handOn) {
            Host.run(app, service);
        }
        return controller;
    }

    /** The next intent for the playlist manager; AudioService takes those before it. */
    private Intent nextManagerIntent() {
        Intent intent;
        // Audio intents go to AudioService with start id 1 until the first other intent turns up;
        // a manager intent must already be queued.
        while ((intent = shadowOf(app).getNextStartedService()).getAction().startsWith("com.Garvalix.Maher.Al.Mueaqly.audio.")) {
            service.onStartCommand(intent, 0, 1);
        }
        return intent;
    }

    /** The action bar's refresh item, as the screen keeps it, and the progress view that it shows. */
    private static android.view.View refreshProgress(Audio86865 screen) throws Exception {
        // The field is private, so reflection reads it; its action view is non-null while a
        // refresh runs and null once it ends.
        java.lang.reflect.Field field = Audio86865.class.getDeclaredField("refreshMenuItem");
        field.setAccessible(true);
        return ((com.actionbarsherlock.view.MenuItem) field.get(screen)).getActionView();
    }

    private static String row(Audio86865 screen, int position) {
        ListView list = screen.getListView();
        // Builds the row view fresh from the adapter and reads its title text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    private List<String> broadcasts() {
        // Keeps only this manager's broadcasts in the order they were sent, so a test can compare
        // the exact sequence.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(action -> action.startsWith(PREFIX)).map(action -> action.substring(PREFIX.length()))
                .collect(Collectors.toList());
    }

    @Test
    public void openingTheScreenExpandsTheListShowsItsTracksAndSavesThem() {
        Audio86865 screen = open(true).get();
        // Six rows, of which rows 3 and 4 come from expanding the remote list into two tracks on
        // the local server.
        assertEquals(6, screen.getListView().getCount());
        assertEquals("First Remote Recitation", row(screen, 3));
        assertEquals("Second Remote Recitation", row(screen, 4));
        assertEquals("http://127.0.0.1:8765/remote2.mp3", screen.playlist.getItem(4).getUri());
        assertEquals(PlaylistStatus.SAVED, Audio86865_PlaylistManager.getStatus(app));
        assertTrue(app.getFileStreamPath(FILENAME).isFile());
    }

    @Test
    public void reopeningLoadsTheSavedFileAndAStaleFileIsExpandedAgain() throws Exception {
        // The first opening expands and saves; the server is then stopped, so the reopened list
        // can only come from the file.
        open(true).pause().stop().destroy();
        AudioServer.stop();
        shadowOf(app).clearBroadcastIntents();
        ActivityController<Audio86865> controller = open(true);
        Audio86865 reopened = controller.get();
        assertEquals(6, reopened.getListView().getCount());
        assertTrue(broadcasts().contains("broadcast.PLAYLIST_LOADED"));
        // Neither an EXPAND request nor an EXPANDED broadcast: the saved file was used as it was.
        assertFalse(broadcasts().contains("action.EXPAND") || broadcasts().contains("broadcast.PLAYLIST_EXPANDED"));

        controller.pause().stop().destroy();
        Host.run(app, service);
        File saved = app.getFileStreamPath(FILENAME);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Backdates the save by 25 hours (90,000,000 ms), which the expected broadcasts show is
        // too old to load, so the list is expanded and saved again.
        json.put("timestamp", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        Files.write(saved.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        // Restarted so that the second expansion can fetch the list.
        AudioServer.start(served.getRoot());
        shadowOf(app).clearBroadcastIntents();
        open(true);
        assertEquals(List.of("broadcast.PLAYLIST_NOT_LOADED", "broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED"),
                broadcasts());
    }

    @Test
    public void refreshShowsProgressAndPicksUpAChangedList() throws Exception {
        Audio86865 screen = open(true).get();
        // One entry replaces the list's two, so the refreshed list has 6 - 2 + 1 = 5 rows.
        Files.write(new File(served.getRoot(), "list.m3u").toPath(),
                "#EXTINF:4,Changed Recitation\nremote2.mp3\n".getBytes(StandardCharsets.UTF_8));
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
        // The progress view shows right after the menu click, before Host handles the queued
        // intents.
        assertNotNull(refreshProgress(screen));

        Host.run(app, service);
        assertNull(refreshProgress(screen));
        assertEquals(5, screen.getListView().getCount());
        assertEquals("Changed Recitation", row(screen, 3));
    }

    @Test
    public void withTheStandInStoppedTheExpansionFailsAndTheScreenStaysUsable() throws Exception {
        AudioServer.stop();
        Audio86865 screen = open(true).get();
        // The STATUS extra uses the shared "PlaylistManager.extra." prefix, not this manager's
        // PREFIX.
        Intent error = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> (PREFIX + "broadcast.ERROR").equals(intent.getAction())).findFirst().get();
        assertEquals("ERROR_EXPANDING", error.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS"));
        assertNull(refreshProgress(screen));
        // A failed expansion leaves the list with no rows.
        assertEquals(0, screen.getListView().getCount());

        screen.findViewById(R.id.next).performClick();
        assertEquals(app.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpansionAfterACancelIsReportedOnceAsCancelled() {
        open(false);
        Audio86865_PlaylistManager manager = Host.manager(app, Audio86865_PlaylistManager.class);
        // Handles the first queued manager intent, then idles so that the screen reacts and queues
        // its expand request.
        Host.handle(manager, nextManagerIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent expand = nextManagerIntent();
        // The cancel reaches the manager before the expand intent does.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL", null, app, Audio86865_PlaylistManager.class), 0, 2);
        shadowOf(app).clearBroadcastIntents();
        Host.handle(manager, expand);
        // The late expansion sends a single ERROR broadcast, and the stored status is
        // CANCELLED_EXPANDING.
        assertEquals(List.of("broadcast.ERROR"), broadcasts());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio86865_PlaylistManager.getStatus(app));
    }

    /** Audio86885's manager is not behind a screen here; the expansion keeps the shared list's modes. */
    @Test
    public void anExpandedListKeepsTheSharedListsOrderAndRepeatMode() {
        // No items yet; the shuffle order and repeat mode set here must survive the expansion.
        Playlist shared = new Playlist("Audio86885/playlist", "Recitations", List.of());
        shared.setPlayOrder(PlayOrder.SHUFFLE);
        shared.setRepeatMode(RepeatMode.ALL_TRACKS);
        Audio86885_PlaylistManager.setCurrentPlaylist(shared);
        String extra = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.";
        Intent expand = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.action.EXPAND", null, app,
                Audio86885_PlaylistManager.class).putExtra(extra + "FILES_RES_ID", R.array.Audio86884_track_files)
                .putExtra(extra + "TITLES_RES_ID", R.array.Audio86884_track_titles)
                .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.Audio86884_track_descriptions)
                .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.Audio86884_track_types);
        Host.handle(Host.manager(app, Audio86885_PlaylistManager.class), expand);
        Playlist expanded = Audio86885_PlaylistManager.getCurrentPlaylist();
        assertEquals(4, expanded.getItems().size());
        assertEquals(PlayOrder.SHUFFLE, expanded.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
    }

    @Test
    public void aCancelIntentStopsARunningExpansion() throws Exception {
        AudioServer.stop();
        // Listens on the server's port with a backlog of 1 but never answers, so the expansion's
        // fetch blocks.
        try (ServerSocket silent = new ServerSocket(AudioServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            open(false);
            Audio86865_PlaylistManager manager = Host.manager(app, Audio86865_PlaylistManager.class);
            Host.handle(manager, nextManagerIntent());
            shadowOf(Looper.getMainLooper()).idle();
            Intent expand = nextManagerIntent();
            assertEquals(PREFIX + "action.EXPAND", expand.getAction());

            // The expansion blocks, so it runs on its own thread while this one sends the cancel.
            Thread worker = new Thread(() -> Host.handle(manager, expand));
            worker.start();
            // accept returns once the worker connects, which shows the fetch has started before
            // the cancel.
            try (Socket fetching = silent.accept()) {
                manager.onStartCommand(new Intent(PREFIX + "action.CANCEL", null, app, Audio86865_PlaylistManager.class), 0, 2);
                // The join waits up to 5000 ms while the socket is still open, so only the cancel
                // can end the blocked fetch.
                worker.join(5000);
            }
            assertFalse(worker.isAlive());
        }
        // Runs the main-looper work that the cancelled expansion posted, so that the status is
        // stored before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio86865_PlaylistManager.getStatus(app));
    }
}
