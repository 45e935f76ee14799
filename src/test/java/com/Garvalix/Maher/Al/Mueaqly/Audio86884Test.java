/*
 * Tests Audio86884 twice. A tapped row plays. The first row's Track info menu entry opens a dialog
 * showing its title and the album tag that Robolectric's metadata shadow returns for the asset.
 * The asset's descriptor is mapped to the data source "asset", which carries album "Juz One". The
 * dialog is polled until the tag view appears, and tearDown resets DataSource afterwards.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio86884Test {
    private static final int TRACK_MILLIS = 3000;
    /** Audio86884's place in the launcher's list. */
    private static final int SCREEN = 9;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, TRACK_MILLIS);
    }

    @After
    public void tearDown() {
        // Removes the descriptor transform the track-info test installs, since DataSource holds it
        // outside the test instance.
        DataSource.reset();
    }

    /**
     * Launches at position 9 and runs Host once, so the list is populated before a test reads or
     * clicks it.
     */
    private Audio86884 open() {
        Audio86884 screen = Host.launch(SCREEN, Audio86884.class).get();
        Host.run(app, service);
        return screen;
    }

    @Test
    public void openedFromTheLauncherATappedTrackPlays() {
        Audio86884 screen = open();

        // Two asset tracks, a remote track and the live stream, built directly from the arrays.
        ListView list = screen.getListView();
        assertEquals(4, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    /** Audio86884 hands the asset's descriptor to the loader in the array that the loader reads. */
    @Test
    public void trackInfoOfAnAssetTrackShowsItsTags() throws Exception {
        // Maps every descriptor to "asset"; the album added next is attached to that same data
        // source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Juz One");
        Audio86884 screen = open();
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // A null view with position 0 and id 0 points the menu at the first row;
        // onContextItemSelected then handles item 0, Track info.
        screen.onCreateContextMenu(menu, screen.getListView(), new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0));
        // The row's first item is its track info.
        screen.onContextItemSelected(menu.getItem(0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The album tag arrives after the dialog is shown. The loop retries up to 500 times at 10
        // ms, idling the main looper and taking the newest dialog each time.
        for (int i = 0; i < 500 && dialog.findViewById(R.id.album_text) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        // Row 0 is "First Recitation"; "Juz One" comes from the metadata registered above.
        assertEquals("First Recitation", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Juz One", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
    }
}
