/*
 * Whichever dialog button is pressed, clears Audio86875.showingTrackInfo, just as
 * DialogCancelFlagListenerV2 does on cancel.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogClickFlagListenerV2 implements DialogInterface.OnClickListener {
    final Audio86875 activity;

    DialogClickFlagListenerV2(Audio86875 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
