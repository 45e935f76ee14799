/*
 * Checks that Audio86872, launched from the launcher with four rows, plays the tapped second row.
 * The test reads both sides of the result: the service's state and now-playing text, and the
 * screen's title and pause button. Each Host.run comes before the assertions that follow it, so
 * they see the launch and the tap completed.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Audio86872Test {
    /**
     * Track length in milliseconds that setUp hands to Host.startAudioService for every test in
     * this class.
     */
    private static final int TRACK_MILLIS = 3000;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, TRACK_MILLIS);
    }

    @Test
    public void openedFromTheLauncherATappedAssetTrackPlays() {
        Audio86872 screen = Host.launch(2, Audio86872.class).get();
        Host.run(app, service);

        ListView list = screen.getListView();
        assertEquals(4, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        // The service's now-playing text must match the screen's title below. The tapped row's
        // name has to reach both the service and the view.
        assertEquals("Second Recitation", service.getNowPlayingText());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        // A visible pause button is the screen's side of the Playing state asserted above.
        assertTrue(screen.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
    }
}
