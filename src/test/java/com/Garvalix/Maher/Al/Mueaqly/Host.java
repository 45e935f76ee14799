package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that a device would do: each track has a length, AudioService runs the intents
 * the app starts and answers its binding, and an intent service (a playlist manager) handles its
 * intents in turn, as its worker thread does.
 */
final class Host {
    private static final Map<String, android.app.Service> managers = new HashMap<>();
    private static Application managersApp;

    private Host() {
    }

    /** Opens the launcher's row as a user does and sets up the screen that it starts. */
    static <T extends Activity> ActivityController<T> launch(int row, Class<T> screenClass) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(row);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screenClass.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screenClass, started).setup();
    }

    static AudioService startAudioService(Application app, int trackMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(trackMillis, 0));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
        return service;
    }

    /** The intent service of that class, such as a playlist manager, created once per application. */
    static <T extends android.app.Service> T manager(Application app, Class<T> managerClass) {
        if (managersApp != app) {
            managers.clear();
            managersApp = app;
        }
        return managerClass.cast(managers.computeIfAbsent(managerClass.getName(),
                name -> Robolectric.buildService(managerClass).create().get()));
    }

    /** Hands a manager its intent as its worker thread would. */
    static void handle(android.app.Service manager, Intent intent) {
        try {
            Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(manager, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands the intents the app started to AudioService and the intent services (playlist
     * managers, SetRingtoneService) and lets the main thread run, until no more intents come.
     */
    static void run(Application app, AudioService service) {
        do {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                if (AudioService.class.getName().equals(name)) {
                    service.onStartCommand(intent, 0, 1);
                } else {
                    try {
                        Class<?> serviceClass = Class.forName(name);
                        if (android.app.IntentService.class.isAssignableFrom(serviceClass)) {
                            handle(manager(app, serviceClass.asSubclass(android.app.Service.class)), intent);
                        }
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(app).peekNextStartedService() != null);
    }
}
