/*
 * Shows dialog 2 in Audio86875 for an item without any looked-up info. It removes dialog 3, clears
 * trackInfoItem and loadTask, takes the title and description from the item, blanks the other
 * fields and resets the scroll offset.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ItemInfoRunnableV2 implements Runnable {
    final Audio86875 activity;
    final AudioItem item;

    ItemInfoRunnableV2(Audio86875 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        // With loadTask null, cancelling this dialog through DialogCancelTaskListenerV2 later does
        // nothing.
        activity.loadTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
