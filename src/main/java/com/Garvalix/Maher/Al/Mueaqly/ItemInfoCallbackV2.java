/*
 * Receives looked-up track info for one AudioItem in Audio86875. It removes dialog 3, clears
 * trackInfoItem, fills the trackInfo fields, blanking artist, album and year when the result is
 * null, and shows dialog 2.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ItemInfoCallbackV2 implements TrackInfoListener2 {
    final Audio86875 activity;
    final AudioItem item;

    ItemInfoCallbackV2(Audio86875 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo res) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (res != null) {
            activity.trackInfoArtist = res.getArtist();
            activity.trackInfoAlbum = res.getAlbum();
            activity.trackInfoYear = res.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Reset to 0 so a scroll offset stored from an earlier info dialog is not reused for this
        // item.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Once loadTask is null, DialogCancelTaskListenerV2 does nothing if this dialog is
        // cancelled later.
        activity.loadTask = null;
        activity.showDialog(2);
    }
}
