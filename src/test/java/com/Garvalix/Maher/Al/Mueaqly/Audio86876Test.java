/*
 * Checks that Audio86876, opened from the launcher at position 15, lists four rows and plays the
 * tapped second row. The AudioServer runs for the test's lifetime and is stopped in tearDown. The
 * last assertion ties the service's 3000 ms track length to the screen's total-time text.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;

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
public class Audio86876Test {
    private static final int TRACK_MILLIS = 3000;
    /** Audio86876's place in the launcher's list. */
    private static final int SCREEN = 15;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        // The server is up before the service and screen start, because the list includes a remote
        // track.
        AudioServer.start(AudioServer.FILES);
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, TRACK_MILLIS);
    }

    @After
    public void tearDown() {
        AudioServer.stop();
    }

    @Test
    public void openedFromTheLauncherATappedTrackPlays() {
        Audio86876 screen = Host.launch(SCREEN, Audio86876.class).get();
        Host.run(app, service);

        // Two asset tracks, a remote track and the live stream, built directly from the arrays.
        ListView list = screen.getListView();
        assertEquals(4, list.getCount());
        // Clicks the second row, "Second Recitation", passing index 1 as view, position and id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        // time_total shows the TRACK_MILLIS length as minutes and seconds: 3000 ms is 3 s, which
        // reads 0:03.
        assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
    }
}
