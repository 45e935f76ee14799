/*
 * Builds playlists of asset tracks through PlaylistExpander and checks how Playlist moves between
 * tracks at its ends under each repeat mode. It also checks how two playlists compare. An
 * AudioService is asked to play a track that should fail to open, and the test checks that the
 * service stops and sends an error broadcast.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The file names fill both of the first two arrays, the third array is empty, and every type
     * is "asset". Every playlist gets the same folder argument.
     */
    private static Playlist playlist(String... files) {
        String[] types = new String[files.length];
        java.util.Arrays.fill(types, "asset");
        return new PlaylistExpander("Audio86865/list", null).addTracks(files, files, new String[0], types).build();
    }

    @Test
    public void previousAndNextAtTheEndsFollowTheRepeatMode() {
        Playlist list = playlist("a.mp3", "b.mp3");
        list.setCurrentIndex(0);
        // At index 0, previous returns false and leaves the index where it was.
        assertFalse(list.previous());
        assertEquals(0, list.getCurrentIndex());
        // Under ONE_TRACK, a manual next moves from 0 to 1 but returns false at the last track.
        // Under ALL_TRACKS, next wraps from 1 to 0 and previous wraps from 0 back to 1.
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(list.next(AdvanceReason.MANUAL));
        assertEquals(1, list.getCurrentIndex());
        assertFalse(list.next(AdvanceReason.MANUAL));
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(list.next(AdvanceReason.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.previous());
        assertEquals(1, list.getCurrentIndex());
    }

    @Test
    public void samePlaylistMatchesOnlyWithTheSameTracks() {
        Playlist list = playlist("a.mp3", "b.mp3");
        // isSamePlaylist holds even with other tracks, while matches needs the same tracks in the
        // same order, as the swapped pair shows.
        assertTrue(list.isSamePlaylist(playlist("c.mp3")));
        assertFalse(list.matches(playlist("b.mp3", "a.mp3")));
        assertTrue(list.matches(playlist("a.mp3", "b.mp3")));
        assertFalse(list.isSamePlaylist(null));
        assertEquals("Audio86865", list.getFolder());
        // Index 2 is past the end of a two-track list and gives null rather than throwing.
        assertEquals(null, list.getItem(2));
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsWithAnError() {
        Application app = RuntimeEnvironment.getApplication();
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(playlist("missing.mp3"));
        // The start command is sent directly with the play action and track index 0, without going
        // through Host.run.
        service.onStartCommand(new Intent(service.getPlayAction())
                .putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", 0), 0, 1);
        assertEquals(PlayerState.Stopped, service.getState());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, and it must be the error.
        Intent error = sent.get(sent.size() - 1);
        assertEquals("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR", error.getAction());
        assertEquals("Unable to play missing.mp3",
                error.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE"));
    }
}
