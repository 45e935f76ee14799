/*
 * Callback for track tags that fills the track-info fields of Audio86877 and shows dialog 2. It
 * removes loading dialog 3 and calls resetTrackInfo first. The title and description come from the
 * item, and artist, album and year come from the tags, or are blank when the tags are null. It
 * then calls updateTrackInfoView and clearTrackInfoState before showing the dialog.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoCallback3 implements TrackInfoListener2 {
    final Audio86877 audio;
    final AudioItem item;
    TrackInfoCallback3(final Audio86877 audio, final AudioItem item) { this.audio = audio; this.item = item; }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        audio.removeDialog(3);
        // Called before any field is assigned, so the values set below are not overwritten by the
        // reset.
        Audio86877.resetTrackInfo(this.audio);
        TrackInfo ti = info;
        this.audio.trackInfoTitle = this.item.getTitle();

        // A null result leaves the three tag fields as empty strings rather than null.
        if (ti != null) {
            this.audio.trackInfoArtist = ti.getArtist();
            this.audio.trackInfoAlbum = ti.getAlbum();
            this.audio.trackInfoYear = ti.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio86877.updateTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        // Runs after showingTrackInfo is set and before showDialog(2), the same pair of helpers
        // the cancel listener calls.
        Audio86877.clearTrackInfoState(this.audio);
        this.audio.showDialog(2);
    }
}
