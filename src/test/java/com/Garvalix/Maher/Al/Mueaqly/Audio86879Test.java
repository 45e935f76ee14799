/*
 * Tests Audio86879, whose list is expanded by Audio86879_PlaylistManager into six rows. The first
 * test checks the expanded entries and plays a tapped asset. The second seeds the Playlist's
 * shared Random and stores shuffle mode in preferences before launch. It then steps through the
 * playlist with next and checks that the visiting order is not sequential. setUp starts the
 * AudioServer and clears the manager's current playlist, so each test begins with no list left
 * from another.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class Audio86879Test {
    private static final int TRACK_MILLIS = 3000;
    /** Audio86879's place in the launcher's list. */
    private static final int SCREEN = 6;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        AudioServer.start(AudioServer.FILES);
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, TRACK_MILLIS);
        // A static call, so the current playlist would otherwise survive from one test into the
        // next.
        Audio86879_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        AudioServer.stop();
    }

    @Test
    public void openedFromTheLauncherItsListExpandsAndATappedTrackPlays() {
        Audio86879 screen = Host.launch(SCREEN, Audio86879.class).get();
        Host.run(app, service);

        // Two assets, a remote track, the two tracks of the list and the live stream.
        ListView list = screen.getListView();
        assertEquals(6, list.getCount());
        // Per the row order above, indices 0 and 1 are the assets and 2 is the remote track, so
        // index 3 is the list's first track.
        assertEquals("First Remote Recitation", screen.playlist.getItem(3).getName());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    /** With shuffle on, the list that the manager expands plays in a shuffled order. */
    @Test
    public void withShuffleOnTheExpandedListPlaysShuffled() throws Exception {
        // Playlist keeps its Random in a static field named random. Seeding it with 1 through
        // reflection makes the shuffle repeat on every run, so the inequality asserted below does
        // not flip between runs.
        java.lang.reflect.Field random = Playlist.class.getDeclaredField("random");
        random.setAccessible(true);
        ((Random) random.get(null)).setSeed(1);
        // Shuffle is written under PLAYLIST_MODE with commit before the launch, so the playlist
        // the screen builds starts in shuffle order.
        app.getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0).edit()
                .putString("PLAYLIST_MODE", PlayOrder.SHUFFLE.name()).commit();
        Audio86879 screen = Host.launch(SCREEN, Audio86879.class).get();
        Host.run(app, service);
        Playlist playlist = screen.playlist;

        // Starts at index 0 and follows MANUAL advances until next returns false, recording each
        // index. Six entries means the walk took as many stops as the list has rows. It must still
        // differ from the plain order 0 to 5.
        playlist.setCurrentIndex(0);
        List<Integer> order = new ArrayList<>(List.of(0));
        while (playlist.next(AdvanceReason.MANUAL)) {
            order.add(playlist.getCurrentIndex());
        }
        assertEquals(6, order.size());
        assertNotEquals(List.of(0, 1, 2, 3, 4, 5), order);
    }
}
