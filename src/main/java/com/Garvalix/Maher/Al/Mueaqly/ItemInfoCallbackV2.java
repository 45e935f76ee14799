package com.Garvalix.Maher.Al.Mueaqly;

final class ItemInfoCallbackV2 implements TrackInfoListener2 {
    final AudioActivityV2 activity;
    final AudioItem item;

    ItemInfoCallbackV2(AudioActivityV2 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo res) {
        activity.removeDialog(3);
        AudioActivityV2.access$4400(activity);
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
        // Always cleared on this path, so stream text from an earlier metadata lookup never
        // lingers.
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        AudioActivityV2.access$4800(activity);
        // Set back to false by the V2 flag listeners' cancel and click handlers.
        activity.showingTrackInfo = true;
        AudioActivityV2.access$5100(activity);
        activity.showDialog(2);
    }
}
