package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private static LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @Test
    public void listsTheTwelveScreensAndOpensTheChosenOne() {
        LauncherActivity launcher = launch();
        ListView list = launcher.getListView();
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Audio86865", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio86865.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aScreenThatIsNotInTheBuildStartsNothing() {
        LauncherActivity launcher = launch();
        ActivityLauncher.launchActivityByName(launcher, "Audio86866", "Audio86866");
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
