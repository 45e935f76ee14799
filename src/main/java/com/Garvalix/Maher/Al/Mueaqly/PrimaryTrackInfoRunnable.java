package com.Garvalix.Maher.Al.Mueaqly;

final class PrimaryTrackInfoRunnable implements Runnable {
    final Audio86880 activity;
    final AudioItem item;
    
    PrimaryTrackInfoRunnable(Audio86880 audio86880, AudioItem audioItem) {
        super();
        activity = audio86880;
        item = audioItem;
    }
    
    /**
     * Shows the info dialog with title and details only, blanking every other field so nothing
     * from a previous track remains.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio86880.access$4400(activity);
        Audio86880.access$5100(activity);
        String title = item.getTitle();
        activity.trackInfoTitle = title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        String details = item.getDetails();
        activity.trackInfoExtra = details;
        Audio86880.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
