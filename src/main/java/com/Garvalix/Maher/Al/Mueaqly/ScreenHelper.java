package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.graphics.PixelFormat;

/**
 * Window set-up shared by the screens: a 32-bit window, so the frosted background shows no
 * banding.
 */
final class ScreenHelper {
	static void init(Activity activity) {
		activity.getWindow().setFormat(PixelFormat.RGBA_8888);
	}
}
