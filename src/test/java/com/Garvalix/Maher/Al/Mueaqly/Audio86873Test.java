/*
 * Drives Audio86873 through small helpers. open launches it and settles it, tap clicks a row and
 * settles again, and shown reads a view's visibility. Every helper that changes state ends in run,
 * so each assertion sees the screen and service after Host has processed the step. One test checks
 * that a tapped row plays and swaps play for pause. The other pauses and resumes, advancing the
 * main looper's clock in 500 ms steps to watch the current-time view hide and reappear.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86873Test {
    private static final int TRACK_MILLIS = 3000;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, TRACK_MILLIS);
    }

    /** Opens the screen from the launcher, as a user does. */
    private Audio86873 open() {
        Audio86873 screen = Host.launch(3, Audio86873.class).get();
        run();
        return screen;
    }

    /**
     * Every state-changing step goes through here, so Host.run is never skipped between an action
     * and the assertions on it.
     */
    private void run() {
        Host.run(app, service);
    }

    /**
     * Clicks the child view at index row, passing row as both position and id, then runs Host. The
     * row must be among the list's laid-out children, because the view comes from getChildAt.
     */
    private void tap(Audio86873 screen, int row) {
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(row), row, row);
        run();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(Audio86873 screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aTappedAssetTrackPlays() {
        Audio86873 screen = open();
        assertEquals(4, screen.getListView().getCount());

        tap(screen, 1);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertTrue(shown(screen, R.id.pause));
        assertFalse(shown(screen, R.id.play));
    }

    /** Unlike Audio86865, this screen blinks the current time while paused, not while playing. */
    @Test
    public void theCurrentTimeBlinksWhilePaused() {
        Audio86873 screen = open();
        tap(screen, 0);

        // Right after pausing, the time view is hidden. After the main looper idles for 500 ms it
        // is visible again, so one blink step is observed.
        screen.findViewById(R.id.pause).performClick();
        run();
        assertEquals(PlayerState.Paused, service.getState());
        assertFalse(shown(screen, R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown(screen, R.id.time_current));

        // After resuming, a further 500 ms leaves the time view shown, so the blinking has stopped
        // once playback runs.
        screen.findViewById(R.id.play).performClick();
        run();
        assertEquals(PlayerState.Playing, service.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown(screen, R.id.time_current));
    }
}
