package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up the screens' action bar: the title, home as up to the parent screen, and the items of
 * default_options_menu.
 */
final class ActionBarHelper {
	/**
	 * The screen's theme from the manifest, 0 when it has none of its own.
	 */
	static int getThemeId(Activity activity) {
		ActivityInfo info = getActivityInfo(activity);
		return (info == null) ? 0 : info.theme;
	}

	static void setup(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		actionBar.setTitle(getTitle(activity, themeId));
	}

	static void updateTheme(ActionBar actionBar, int themeId) {
		actionBar.setDisplayShowTitleEnabled(true);
	}

	/**
	 * The screen's label, or the app's.
	 */
	static String getTitle(Context context, int themeId) {
		if (context instanceof Activity) {
			ActivityInfo info = getActivityInfo((Activity) context);
			if (info != null && info.labelRes != 0) {
				return context.getString(info.labelRes);
			}
		}
		return context.getString(R.string.app_name);
	}

	/**
	 * Home goes up to the parent screen, or closes the screen when it has none; About shows
	 * dialog 0.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			String parent = getParentName(activity);
			if (parent != null) {
				activity.startActivity(new Intent().setClassName(activity, parent)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			activity.finish();
			return true;
		} else if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}

	/**
	 * The parent screen that the manifest names, or null.
	 */
	static String getParentName(Activity activity) {
		ActivityInfo info = getActivityInfo(activity);
		return (info == null) ? null : info.parentActivityName;
	}

	private static ActivityInfo getActivityInfo(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(new ComponentName(activity, activity.getClass()), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
