/*
 * Checks that Audio86877, opened from the launcher at position 16, lists four rows, and that
 * tapping the second row leaves the AudioService Playing with that row's title shown. No
 * AudioServer is started here, so the test passes on the asset rows alone.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Audio86877Test {
    private static final int TRACK_MILLIS = 3000;
    /** Audio86877's place in the launcher's list. */
    private static final int SCREEN = 16;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, TRACK_MILLIS);
    }

    @Test
    public void openedFromTheLauncherATappedTrackPlays() {
        Audio86877 screen = Host.launch(SCREEN, Audio86877.class).get();
        Host.run(app, service);

        ListView list = screen.getListView();
        assertEquals(4, list.getCount());
        // The tap uses row 1 for view, position and id; Host.run then lets the service reach
        // Playing before the state is read.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
