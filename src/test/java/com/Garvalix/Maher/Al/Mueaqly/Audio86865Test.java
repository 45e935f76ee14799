/*
 * Drives the Audio86865 playlist screen under Robolectric, with AudioServer running and an
 * AudioService that Host starts with 3000 ms tracks. The tests check the list, the playback
 * controls, the repeat and shuffle modes and what happens when a track ends. Every helper that
 * acts on the screen ends with run(), so each assertion reads the state after the screen and the
 * service have settled. setUp starts the server before the service, and tearDown stops the server
 * after each test.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class Audio86865Test {
    /**
     * The track length Host gives the service; the tests expect the seek bar maximum to equal it
     * and the total time to read 0:03, and finishTrack idles for exactly this long.
     */
    private static final int TRACK_MILLIS = 3000;
    /** Three asset tracks, the two of the list that the stand-in serves and its live stream. */
    private static final int TRACKS = 6;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        // Started before the service and the screen so that the tracks it serves can be reached
        // when the list loads.
        AudioServer.start(AudioServer.FILES);
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, TRACK_MILLIS);
    }

    @After
    public void tearDown() {
        AudioServer.stop();
    }

    /** Opens the screen from the launcher, as a user does. */
    private ActivityController<Audio86865> open() {
        // The run() after launching means the list is already filled when a test reads it.
        ActivityController<Audio86865> controller = Host.launch(0, Audio86865.class);
        run();
        return controller;
    }

    /**
     * Lets Host process pending work for the application and the service, so a test sees the
     * result of the last action.
     */
    private void run() {
        Host.run(app, service);
    }

    private void click(Audio86865 screen, int id) {
        screen.findViewById(id).performClick();
        run();
    }

    private void tap(Audio86865 screen, int row) {
        ListView list = screen.getListView();
        // Passes the row's laid-out child as the clicked view, so the row must already exist; the
        // position and the id are both the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        run();
    }

    private void select(Audio86865 screen, int menuItemId) {
        // Calls the options handler directly with a RoboMenuItem that carries only the id, without
        // opening the menu.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(menuItemId)));
        run();
    }

    /** Lets the playing track reach its end. */
    private void finishTrack() {
        // Advancing the main looper by one full track length lets the track end, so the service
        // applies the repeat and shuffle rules; run() then brings the result to the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MILLIS));
        run();
    }

    private static String text(Audio86865 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Audio86865 screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theListShowsTheTitlesAndATappedTrackPlays() {
        Audio86865 screen = open().get();
        ListView list = screen.getListView();
        assertEquals(TRACKS, list.getCount());
        assertEquals("First Recitation", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        tap(screen, 1);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", text(screen, R.id.track_title));
        // 3000 ms is shown as 0:03.
        assertEquals("0:03", text(screen, R.id.time_total));
        assertEquals(TRACK_MILLIS, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
        assertTrue(shown(screen, R.id.pause));
        assertFalse(shown(screen, R.id.play));
    }

    @Test
    public void pauseResumeNextPreviousSeekAndStop() {
        Audio86865 screen = open().get();
        tap(screen, 0);

        click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertTrue(shown(screen, R.id.play));
        click(screen, R.id.play);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(0, service.getPlaylist().getCurrentIndex());

        click(screen, R.id.next);
        assertEquals("Second Recitation", service.getNowPlayingText());
        click(screen, R.id.prev);
        assertEquals("First Recitation", text(screen, R.id.track_title));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the seek bar's listener as a user drag to 2000 ms (fromUser is true); the
        // service's position and the current time, 0:02, must follow.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        run();
        assertEquals(2000, service.getPosition());
        assertEquals("0:02", text(screen, R.id.time_current));

        // Stop is an options item, not a button, so it goes through select.
        select(screen, R.id.stop);
        assertEquals(PlayerState.Stopped, service.getState());
        assertTrue(shown(screen, R.id.play));
    }

    @Test
    public void repeatAndShuffleAreSetKeptAndReopened() {
        ActivityController<Audio86865> controller = open();
        Audio86865 screen = controller.get();
        // The first click gives ONE_TRACK and the second gives ALL_TRACKS, which also shows a
        // toast.
        click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, screen.getRepeatMode());
        click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, screen.getRepeatMode());
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SHUFFLE, screen.getPlaylistMode());
        select(screen, R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, screen.getPlaylistMode());
        select(screen, R.id.repeat_mode_single);
        // The screen is destroyed and reopened to check that the mode last chosen in the menu and
        // the repeat indicator's drawable carry over.
        controller.pause().stop().destroy();

        Audio86865 reopened = open().get();
        assertEquals(RepeatMode.ONE_TRACK, reopened.getRepeatMode());
        assertEquals(PlayOrder.SEQUENTIAL, reopened.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_repeat_one,
                shadowOf(((android.widget.ImageView) reopened.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void atTheEndRepeatAllWrapsRepeatOneStaysAndRepeatOffStops() {
        Audio86865 screen = open().get();
        select(screen, R.id.repeat_mode_all);
        // Starts on the last row, index 5: with repeat all, its end wraps to index 0 and playback
        // goes on.
        tap(screen, TRACKS - 1);
        finishTrack();
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        // With repeat single, index 0 plays again instead of moving on to 1.
        select(screen, R.id.repeat_mode_single);
        finishTrack();
        assertEquals(0, service.getPlaylist().getCurrentIndex());

        select(screen, R.id.repeat_mode_off);
        // With repeat off, the end of the last track stops playback.
        tap(screen, TRACKS - 1);
        finishTrack();
        assertEquals(PlayerState.Stopped, service.getState());
        assertTrue(shown(screen, R.id.play));
    }

    @Test
    public void shuffleOnPlaysEveryTrackOnceBeforeTheEnd() {
        Audio86865 screen = open().get();
        select(screen, R.id.shuffle_mode_on);
        tap(screen, 1);
        // Records the current index before each of six track ends; six distinct indices mean no
        // track repeated, and after the sixth end playback has stopped.
        java.util.Set<Integer> played = new java.util.HashSet<>();
        for (int track = 0; track < TRACKS; track++) {
            played.add(service.getPlaylist().getCurrentIndex());
            finishTrack();
        }
        assertEquals(TRACKS, played.size());
        assertEquals(PlayerState.Stopped, service.getState());
    }

    @Test
    public void reopenedWhileATrackPlaysTheScreenKeepsItsPlaceInTheList() {
        ActivityController<Audio86865> controller = open();
        // Row 1 plays while the screen is destroyed and reopened, and its end must still move on
        // to index 2.
        tap(controller.get(), 1);
        controller.pause().stop().destroy();
        open();
        finishTrack();
        assertEquals(2, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void goToCurrentTrackAnswersNoCurrentTrack() {
        Audio86865 screen = open().get();
        // Nothing has been tapped yet, so the item only shows a toast.
        select(screen, R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }
}
