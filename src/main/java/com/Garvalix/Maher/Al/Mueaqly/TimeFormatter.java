package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Formats a time in milliseconds as m:ss, or h:mm:ss from one hour on.
 */
public final class TimeFormatter {
	public static String format(int millis) {
		int seconds = Math.max(0, millis) / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
		}
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
