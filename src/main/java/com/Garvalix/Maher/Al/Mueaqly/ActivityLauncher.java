package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    /**
     * Tracker state is reset before each launch, as in launchActivityByName.
     */
    public static void launchIntent(Activity activity, Intent intent) {
        ActivityTracker.resetState();
        ActivityTracker.runAction(activity, new StartActivityAction(activity, intent));
    }

    /**
     * className is resolved relative to the app package, e.g. "Foo" becomes
     * "com.Garvalix.Maher.Al.Mueaqly.Foo". Activities are started through the tracker. Any other
     * class needs a public no-argument constructor, and each declared runIntent method is called
     * with the activity. Lookup and instantiation failures end the call silently.
     */
    public static void launchActivityByName(Activity activity, String className, String title) {
        StringBuilder sb;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(activity.getPackageName());
        sb2.append(".");
        sb2.append(className);
        String str = sb2.toString();
        try {
            Class<?> classByName = Class.forName(str);
            if (Activity.class.isAssignableFrom(classByName)) {
                Intent intent = new Intent(activity, classByName);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
                intent.addFlags(67108864);
                ActivityTracker.resetState();
                ActivityTracker.runAction(activity, new StartActivityAction(activity, intent));
            } else {
                Object instance = classByName.newInstance();
                for (Method method : classByName.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent is swallowed, and any further
                            // runIntent overloads are still invoked.
                            method.invoke(instance, new Object[]{activity});
                        } catch (InvocationTargetException ignored) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException ignored) {
            sb = new StringBuilder();
            sb.append("Unknown class '");
            sb.append(str);
            sb.append("' for '");
            sb.append(title);
            sb.append("' activity.");
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
    }
}
