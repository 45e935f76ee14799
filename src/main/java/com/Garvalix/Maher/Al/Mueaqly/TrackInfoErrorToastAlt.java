/*
 * For Audio86886: removes dialog 3, then shows unable_to_get_track_info for LENGTH_LONG (1);
 * showingTrackInfo and the other fields are left untouched.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {

	TrackInfoErrorToastAlt(Audio86886 audio)
    {
        this.audio = audio;
    }

	@Override
	public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

	final Audio86886 audio;
}
