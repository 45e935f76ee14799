/*
 * Reads the player type from the default shared preferences by enum name; STREAM when nothing is
 * stored, and valueOf throws on an unknown name.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback settings.
 */
final class PodcastPreferences {
	static final String PLAYER_TYPE = "PLAYER_TYPE";

	static PlayerType getPlayerType(Context context) {
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PLAYER_TYPE, PlayerType.STREAM.name()));
	}
}
