package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Audio86872Test {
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
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(2);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio86872.class.getName(), started.getComponent().getClassName());
        Audio86872 screen = Robolectric.buildActivity(Audio86872.class, started).setup().get();
        Host.run(app, service);

        ListView list = screen.getListView();
        assertEquals(4, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.run(app, service);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Second Recitation", service.getNowPlayingText());
        assertEquals("Second Recitation", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertTrue(screen.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
    }
}
