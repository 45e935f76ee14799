/*
 * Shows dialog 2 in AudioActivity for an item without any looked-up info. It removes dialog 3,
 * runs access$4400 and access$5100, takes the title and URL from the item, blanks artist, album,
 * year and shoutcast text, runs access$4800 and sets showingTrackInfo before showing the dialog.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ItemInfoRunnable implements Runnable {
    final AudioActivity activity;
    final AudioItem item;

    ItemInfoRunnable(AudioActivity audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioActivity.access$4400(activity);
        AudioActivity.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        AudioActivity.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
