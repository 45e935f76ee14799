/*
 * Checks that Audio86886, launched at position 10, expands its list into six rows and plays a
 * tapped asset. setUp starts the AudioServer before the service, because the expanded list
 * includes served tracks. It also clears Audio86886_PlaylistManager's current playlist so no
 * earlier expansion is reused, and tearDown stops the server.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class Audio86886Test {
    private static final int TRACK_MILLIS = 3000;
    /** Audio86886's place in the launcher's list. */
    private static final int SCREEN = 10;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        AudioServer.start(AudioServer.FILES);
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, TRACK_MILLIS);
        // Static reset; without it a playlist set by another test could be shown instead of a
        // fresh expansion.
        Audio86886_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        AudioServer.stop();
    }

    @Test
    public void openedFromTheLauncherItsListExpandsAndATappedTrackPlays() {
        Audio86886 screen = Host.launch(SCREEN, Audio86886.class).get();
        Host.run(app, service);

        // Two assets, a remote track, the two tracks of the list and the live stream.
        ListView list = screen.getListView();
        assertEquals(6, list.getCount());
        // Index 3 follows the two assets at 0 and 1 and the remote track at 2, so it is the first
        // track of the expanded list.
        assertEquals("First Remote Recitation", screen.playlist.getItem(3).getName());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
