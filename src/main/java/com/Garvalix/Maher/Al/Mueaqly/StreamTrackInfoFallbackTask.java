/*
 * Runnable that shows the track-info dialog for Audio86878 using only the item's title and
 * description. It first removes loading dialog 3 and clears the pending item and task. Artist,
 * album, year and status text are blank, and the scroll offset is reset to the top.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamTrackInfoFallbackTask implements Runnable {
    final Audio86878 audio;
    final AudioItem item;
    StreamTrackInfoFallbackTask(final Audio86878 audio, final AudioItem item) { this.audio = audio; this.item = item; }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // Dialog 2 is shown only after every field is set, so it never displays values left over
        // from an earlier item.
        this.audio.showDialog(2);
    }
}
