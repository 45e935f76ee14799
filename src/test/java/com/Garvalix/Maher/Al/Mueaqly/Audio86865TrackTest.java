/*
 * Exercises Audio86865's context menu for each row, and its share and about options, under
 * Robolectric with AudioServer and an AudioService that Host starts. Rows are addressed by index:
 * 0 holds an asset track, 3 a remote track fetched from REMOTE_URL and 5 the live stream. A
 * context menu is built by calling onCreateContextMenu on a ContextMenuBuilder, an item is found
 * by matching its title against a string resource, and onContextItemSelected receives that item
 * before Host settles pending work. Track info loads off the main thread, so trackInfoDialog polls
 * the main looper until the info dialog shows. tearDown stops the server and resets Robolectric's
 * data-source mapping.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.AudioServer;

/** Audio86865's context menu and options: track info, ringtones, share and about. */
@RunWith(RobolectricTestRunner.class)
public class Audio86865TrackTest {
    private static final int ASSET = 0;
    private static final int REMOTE = 3;
    private static final int LIVE = 5;
    /**
     * The remote row's address: its metadata is registered under this URL, and the share text ends
     * with it.
     */
    private static final String REMOTE_URL = "http://127.0.0.1:8765/remote1.mp3";
    /** The screen's progress dialog while track info loads. */
    private static final int GETTING_TRACK_INFO = 3;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        AudioServer.start(AudioServer.FILES);
        // Storage starts out mounted so sounds can be set; one test unmounts it to check that the
        // request is refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, 3000);
        Audio86865_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        AudioServer.stop();
        // Clears the file-descriptor transform that one test sets, so later tests don't map every
        // descriptor to the same key.
        DataSource.reset();
    }

    private ActivityController<Audio86865> open() {
        ActivityController<Audio86865> controller = Host.launch(0, Audio86865.class);
        Host.run(app, service);
        return controller;
    }

    /** The row's context menu as the list builds it on a long press. */
    private static ContextMenuBuilder contextMenu(Audio86865 screen, int row) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ListView list = screen.getListView();
        // The menu info has no target view and carries the row as both position and id, so the
        // screen chooses the items from the row index alone.
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, row, row));
        return menu;
    }

    /**
     * Returns null when the screen did not add the item; the telephony check relies on that.
     */
    private static MenuItem item(ContextMenuBuilder menu, int titleId, Context context) {
        for (int i = 0; i < menu.size(); i++) {
            if (context.getString(titleId).equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private void choose(Audio86865 screen, int row, int titleId) {
        // A fresh menu is built for each choice, so its contents follow the current state, such as
        // the phone type.
        screen.onContextItemSelected(item(contextMenu(screen, row), titleId, app));
        Host.run(app, service);
    }

    /** Waits for the loader off the main thread to hand its result to the screen. */
    private static Dialog trackInfoDialog() throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep followed by idling the main looper, about five seconds
        // in all, give the background loader time to post its result; the assert below fails if
        // the info dialog never showed.
        for (int i = 0; i < 500 && !isTrackInfo(ShadowDialog.getLatestDialog()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(isTrackInfo(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean isTrackInfo(Dialog dialog) {
        // Requiring a title_text view tells the info dialog apart from any other dialog shown
        // last.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null;
    }

    private static String shown(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // Returns null for a hidden field, so assertNull checks that the dialog hides a tag it has
        // no value for.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoShowsTheTitleAndTheTagsOfAnAssetAndARemoteTrack() throws Exception {
        // Every file descriptor the retriever opens maps to the key "asset", so the tags
        // registered under that key answer for the asset row; the remote row's artist is
        // registered under its URL with empty headers.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Juz One");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(REMOTE_URL, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "A Reciter");
        Audio86865 screen = open().get();

        choose(screen, ASSET, R.string.audio_context_menu_track_info);
        Dialog dialog = trackInfoDialog();
        assertEquals("First Recitation", shown(dialog, R.id.title_text));
        assertEquals("Juz One", shown(dialog, R.id.album_text));
        assertEquals("2016", shown(dialog, R.id.year_text));
        assertNull(shown(dialog, R.id.artist_text));
        assertEquals("The first recitation", shown(dialog, R.id.description_text));
        dialog.dismiss();
        // Robolectric's showDialog prepares a dialog only when it creates it; a device prepares it
        // at each showing.
        screen.removeDialog(2);

        // The remote row shows only the artist registered for its URL; the album and description
        // fields are hidden.
        choose(screen, REMOTE, R.string.audio_context_menu_track_info);
        
        dialog = trackInfoDialog();
        assertEquals("First Remote Recitation", shown(dialog, R.id.title_text));
        assertEquals("A Reciter", shown(dialog, R.id.artist_text));
        assertNull(shown(dialog, R.id.album_text));
        assertNull(shown(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsItsSongAndBitrate() throws Exception {
        Audio86865 screen = open().get();
        choose(screen, LIVE, R.string.audio_context_menu_track_info);
        Dialog dialog = trackInfoDialog();
        // The title joins the stream's name and its current song with two line separators, and the
        // Shoutcast field must contain the bitrate 128 formatted by metadata_bitrate.
        String separator = System.getProperty("line.separator");
        assertEquals("Live Recitations" + separator + separator + "Live Recitation", shown(dialog, R.id.title_text));
        assertTrue(shown(dialog, R.id.shoutcast_text).contains(app.getString(R.string.metadata_bitrate, 128)));
    }

    @Test
    public void cancellingTheLoadingDialogStopsTheLoader() throws Exception {
        Audio86865 screen = open().get();
        // With the server stopped, a bare ServerSocket on the same loopback port takes the
        // loader's connection but never replies, which holds the loader in the middle of its
        // fetch.
        AudioServer.stop();
        try (ServerSocket silent = new ServerSocket(AudioServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            screen.onContextItemSelected(item(contextMenu(screen, LIVE), R.string.audio_context_menu_track_info, app));
            TrackInfoTask loader = screen.trackInfoLoader;
            // accept returns once the loader has connected, so the cancel below arrives while it
            // is still fetching.
            try (Socket fetching = silent.accept()) {
                ShadowDialog.getLatestDialog().cancel();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Cancelling the progress dialog must clear trackInfoLoader and cancel the AsyncTask.
            assertNull(screen.trackInfoLoader);
            assertTrue(((android.os.AsyncTask<?, ?, ?>) loader).isCancelled());
        }
        // Closing the socket ends the fetch; after a short wait and an idle, the cancelled task
        // must not show an info dialog.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!isTrackInfo(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aTrackWhoseAssetIsMissingShowsOnlyItsTitleAndTheScreenStaysUsable() throws Exception {
        // The first open and close makes the screen write Audio86865_playlist.json; the rewrite
        // then points track1.mp3 at missing.mp3, a file that does not exist.
        open().pause().stop().destroy();
        Host.run(app, service);
        File saved = app.getFileStreamPath("Audio86865_playlist.json");
        Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
                .replace("track1.mp3", "missing.mp3").getBytes(StandardCharsets.UTF_8));
        Audio86865 screen = open().get();

        // Only the title comes back; tapping row 1 afterwards still starts playback, so the failed
        // lookup leaves the screen usable.
        choose(screen, ASSET, R.string.audio_context_menu_track_info);
        Dialog dialog = trackInfoDialog();
        assertEquals("First Recitation", shown(dialog, R.id.title_text));
        assertNull(shown(dialog, R.id.album_text));
        dialog.dismiss();
        ListView list = screen.getListView();
        list.performItemClick(null, 1, 1);
        Host.run(app, service);
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void aScreenRecreatedWhileTrackInfoLoadsShowsTheInfoBeforeItsListIsBack() throws Exception {
        ActivityController<Audio86865> controller = open();
        controller.get().onContextItemSelected(item(contextMenu(controller.get(), ASSET), R.string.audio_context_menu_track_info, app));
        // The screen is recreated while the loader runs, so the new screen has no playlist yet
        // when the result arrives, and it must still show the first row's title.
        controller.recreate();
        assertNull(controller.get().playlist);
        // Robolectric keeps managed dialogs out of the saved state: the progress dialog is
        // restored here as the framework restores it.
        controller.get().showDialog(GETTING_TRACK_INFO);
        assertEquals("First Recitation", shown(trackInfoDialog(), R.id.title_text));
    }

    @Test
    public void eachSoundTypeIsSetToTheCopiedAssetOrRemoteTrack() throws Exception {
        Audio86865 screen = open().get();
        // Each of the three sound types is set from the asset row and then from the remote row,
        // six cases in all; the stored default Uri must read back the source file's bytes, and a
        // RINGTONE_SET broadcast must be sent.
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        int[] items = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound };
        for (int row : new int[] { ASSET, REMOTE }) {
            for (int i = 0; i < types.length; i++) {
                choose(screen, row, items[i]);
                Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
                assertNotNull(sound);
                byte[] expected = Files.readAllBytes(new File(row == ASSET ? "src/main/assets/Audio86865/track1.mp3"
                        : "stubs/standin/files/remote1.mp3").toPath());
                assertTrue(java.util.Arrays.equals(expected, app.getContentResolver().openInputStream(sound).readAllBytes()));
                assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                        intent -> "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(intent.getAction())));
                // Clearing the broadcasts lets each case see only its own.
                shadowOf(app).clearBroadcastIntents();
            }
        }
    }

    @Test
    public void soundsAreRefusedForTheLiveStreamWithoutStorageAndTheRingtoneWithoutTelephony() {
        Audio86865 screen = open().get();
        // The live stream is refused with a toast naming the sound type.
        choose(screen, LIVE, R.string.audio_context_menu_alarm_sound);
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, even the asset row is refused, and no notification sound is
        // stored.
        choose(screen, ASSET, R.string.audio_context_menu_notification_sound);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

        // The ringtone item disappears from a freshly built menu once the phone type is
        // PHONE_TYPE_NONE.
        assertNotNull(item(contextMenu(screen, ASSET), R.string.audio_context_menu_ringtone, app));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertNull(item(contextMenu(screen, ASSET), R.string.audio_context_menu_ringtone, app));
    }

    @Test
    public void shareFromTheContextMenuAndTheOptionsMenuAndAbout() {
        Audio86865 screen = open().get();
        // Sharing the remote row sends its title, the title again in parentheses and its URL;
        // sharing from the options menu after the asset row is tapped sends the title alone.
        choose(screen, REMOTE, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.listening_to, "First Remote Recitation (First Remote Recitation) " + REMOTE_URL),
                share.getStringExtra(Intent.EXTRA_TEXT));

        screen.getListView().performItemClick(null, ASSET, ASSET);
        Host.run(app, service);
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.share)));
        share = shadowOf(screen).getNextStartedActivity();
        assertEquals(app.getString(R.string.listening_to, "First Recitation"), share.getStringExtra(Intent.EXTRA_TEXT));

        // About opens a dialog that holds the app_version view.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.about)));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
    }
}
