/*
 * Checks that Audio86871, launched from the launcher, lists four rows. It also checks that tapping
 * the second row starts the AudioService playing and puts that row's title on the screen. The
 * service is started with 3000 before each test. Host.run is called after the launch and again
 * after the tap, before any state is read.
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
public class Audio86871Test {
    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, 3000);
    }

    @Test
    public void openedFromTheLauncherATappedAssetTrackPlays() {
        Audio86871 screen = Host.launch(1, Audio86871.class).get();
        Host.run(app, service);

        ListView list = screen.getListView();
        assertEquals(4, list.getCount());
        // Row 1 is the second row. It is passed as the view, the position and the id, so the click
        // reads as a tap on "Second Recitation".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
