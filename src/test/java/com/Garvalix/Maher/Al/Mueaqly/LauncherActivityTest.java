/*
 * Checks the launcher list and how it opens screens. A tap on a row should start that screen with
 * FLAG_ACTIVITY_CLEAR_TOP, and an unknown name should start nothing. With interstitial ads
 * filling, a launch is held while the ad is open and playback pauses until the ad closes. After
 * each user action, Host.run delivers the services the app started and idles the main looper
 * before anything is asserted.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.InterstitialAd;

import standin.AudioServer;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private static LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @Test
    public void listsTheSeventeenScreensAndOpensTheChosenOne() {
        LauncherActivity launcher = launch();
        ListView list = launcher.getListView();
        assertEquals(17, list.getAdapter().getCount());
        assertEquals("Audio86865", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio86865.class.getName(), started.getComponent().getClassName());
        // The flag is masked out so that other flags set on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aScreenThatIsNotInTheBuildStartsNothing() {
        LauncherActivity launcher = launch();
        // The same name is passed for both arguments, and the test expects no started activity for
        // it.
        ActivityLauncher.launchActivityByName(launcher, "Audio86870", "Audio86870");
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aFilledInterstitialHoldsTheLaunchAndPausesPlaybackUntilItCloses() throws Exception {
        // The fill setting is static, so the finally block turns it off again and later tests see
        // every load fail.
        InterstitialAd.setFillsForTest(true);
        AudioServer.start(AudioServer.FILES);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // With 180000, every track reports a length of three minutes, and binding to
            // AudioService returns this instance.
            AudioService service = Host.startAudioService(app, 180000);
            LauncherActivity launcher = launch();
            shadowOf(launcher.getListView()).performItemClick(0);
            // The screen is built from the started intent, so it gets what the launcher put in it.
            Audio86865 screen = Robolectric.buildActivity(Audio86865.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            Host.run(app, service);
            // Calling performItemClick on the ListView with a null view sends row 0 straight to
            // its click listener.
            screen.getListView().performItemClick(null, 0, 0);
            Host.run(app, service);
            assertEquals(PlayerState.Playing, service.getState());

            // With an ad filled, this tap should show the interstitial instead of starting row 1's
            // screen, and the open ad should pause playback.
            shadowOf(launcher.getListView()).performItemClick(1);
            Host.run(app, service);
            assertNull(shadowOf(launcher).getNextStartedActivity());
            assertEquals(PlayerState.Paused, service.getState());

            // This calls onAdClosed on the shown ad's listener, and only then should the held
            // launch of Audio86871 go ahead and playback resume.
            InterstitialAd.closeShownForTest();
            Host.run(app, service);
            assertEquals(Audio86871.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
            assertEquals(PlayerState.Playing, service.getState());
        } finally {
            AudioServer.stop();
            InterstitialAd.setFillsForTest(false);
        }
    }
}
