package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio86866Test {
    /** Audio86866's place in the launcher's list. */
    private static final int SCREEN = 12;

    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Host.startAudioService(app, 3000);
    }

    private Audio86866 open() {
        Audio86866 screen = Host.launch(SCREEN, Audio86866.class).get();
        Host.run(app, service);
        return screen;
    }

    @Test
    public void openedFromTheLauncherATappedTrackPlays() {
        Audio86866 screen = open();

        // Two asset tracks, a remote track and the live stream, built directly from the arrays.
        ListView list = screen.getListView();
        assertEquals(4, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    /** Unlike the other screens, Audio86866's track info shows the track's address, not its description. */
    @Test
    public void trackInfoOfAnAssetTrackShowsItsAddress() throws Exception {
        Audio86866 screen = open();
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0));
        // The row's first item is its track info.
        screen.onContextItemSelected(menu.getItem(0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && dialog.findViewById(R.id.description_text) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals("First Recitation", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("track1.mp3", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
