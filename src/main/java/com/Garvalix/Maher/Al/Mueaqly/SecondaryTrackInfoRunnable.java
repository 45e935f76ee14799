package com.Garvalix.Maher.Al.Mueaqly;

final class SecondaryTrackInfoRunnable implements Runnable {
    final Audio86881 activity;
    final AudioItem item;
    
    SecondaryTrackInfoRunnable(Audio86881 audio86881, AudioItem audioItem) {
        super();
        activity = audio86881;
        item = audioItem;
    }
    
    /**
     * Shows the info dialog with title and details only, blanking every other field so nothing
     * from a previous track remains.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio86881.access$4400(activity);
        Audio86881.access$5100(activity);
        String title = item.getTitle();
        activity.trackInfoTitle = title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        String details = item.getDetails();
        activity.trackInfoExtra = details;
        Audio86881.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
