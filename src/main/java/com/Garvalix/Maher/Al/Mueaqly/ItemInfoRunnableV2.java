package com.Garvalix.Maher.Al.Mueaqly;

final class ItemInfoRunnableV2 implements Runnable {
    final AudioActivityV2 activity;
    final AudioItem item;

    ItemInfoRunnableV2(AudioActivityV2 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioActivityV2.access$4400(activity);
        AudioActivityV2.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        AudioActivityV2.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
