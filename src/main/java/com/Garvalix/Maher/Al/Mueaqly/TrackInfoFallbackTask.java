/*
 * Runnable that shows the track-info dialog for Audio86877 using only the item's title and
 * description. It calls resetTrackInfo and clearTrackInfoState before filling the fields. Artist,
 * album, year and status text are blank, and updateTrackInfoView runs before dialog 2 is shown.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoFallbackTask implements Runnable {
    final Audio86877 audio;
    final AudioItem item;
    TrackInfoFallbackTask(final Audio86877 audio, final AudioItem item) { this.audio = audio; this.item = item; }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio86877.resetTrackInfo(this.audio);
        Audio86877.clearTrackInfoState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Called after all fields are assigned and before showingTrackInfo is set, in the same
        // order as the success callback.
        Audio86877.updateTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
