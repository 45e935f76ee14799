/*
 * Starts the served audio files and an AudioService whose tracks report three minutes. It then
 * optionally opens a launcher row and plays one of that screen's tracks, running Host.run after
 * each step so the started services get their intents. The screen is then drawn into an ARGB
 * bitmap.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, and writes its screen to target/screen.png. With
 * -Dscreen=N it opens the launcher's row N and, with -Dplay=M, plays that screen's track M.
 * Not part of the test run: README shows how to call it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        standin.AudioServer.start(standin.AudioServer.FILES);
        // Code that asks Environment will see external storage reported as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        AudioService service = Host.startAudioService(app, 180000);

        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        String screen = System.getProperty("screen");
        if (screen != null) {
            shadowOf(((LauncherActivity) activity).getListView()).performItemClick(Integer.parseInt(screen));
            // Only the class name of the started intent is used, and the screen is built with a
            // null intent.
            activity = Robolectric.buildActivity(
                    Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName())
                            .asSubclass(Activity.class), null).setup().get();
            // This delivers the services the new screen started while it was being created.
            Host.run(app, service);
            String play = System.getProperty("play");
            if (play != null) {
                android.widget.ListView list = ((android.app.ListActivity) activity).getListView();
                int row = Integer.parseInt(play);
                // getChildAt returns null when that row has no view yet, and the click then passes
                // a null view.
                list.performItemClick(list.getChildAt(row), row, row);
            }
            // This delivers the play intents to AudioService and lets the main thread handle what
            // follows.
            Host.run(app, service);
        }
        View decor = activity.getWindow().getDecorView();
        // Without a measure and layout the decor view would have no size and draw nothing, so it
        // is given exactly 480 by 800.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist. PNG is lossless, so the quality value of 100 has no effect.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        standin.AudioServer.stop();
    }
}
