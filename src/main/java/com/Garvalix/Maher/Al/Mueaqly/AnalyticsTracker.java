package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Stand-in for the analytics service, which can't be had here: analytics is never enabled.
 */
final class AnalyticsTracker {
	static boolean isEnabled() {
		return false;
	}
}
