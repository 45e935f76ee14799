/*
 * Handles a stream metadata result for Audio86867. It removes dialog 3, runs access$4400, fills
 * the activity's info fields from the item and the metadata, runs access$4800 and access$5100, and
 * then opens dialog 2. Without usable metadata only the item title is set. Otherwise the title can
 * gain the song, and listenersText gets status, listener count and bitrate lines.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class MetadataResultListener implements StreamInfoListener2 {
    final /* synthetic */ Audio86867 activity;
    final /* synthetic */ AudioItem item;

    MetadataResultListener(Audio86867 audioPlaylistActivity, AudioItem audioItem) {
        this.activity = audioPlaylistActivity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo2 metadata) {
        this.activity.removeDialog(3);
        Audio86867.access$4400(this.activity);
        // A null result and the shared empty result are handled alike: the plain title with no
        // listener text.
        if (metadata == null || metadata == StreamInfo2.empty()) {
            this.activity.itemTitle = this.item.getTitle();
            this.activity.listenersText = "";
        } else {
            String newLine = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Two line separators put a blank line between the item title and the song title.
                // An empty song title keeps just the item title.
                this.activity.itemTitle = this.item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                this.activity.itemTitle = this.item.getTitle();
            }
            String online = this.activity.getString(R.string.metadata_status_offline);
            // Any nonzero status counts as online, and zero shows offline.
            if (metadata.getStatus() != 0) {
                online = this.activity.getString(R.string.metadata_status_online);
            }
            this.activity.listenersText = online + newLine + this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + newLine + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + newLine + this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + newLine + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        }
        // Track fields are blanked so values from an earlier track lookup do not appear alongside
        // stream metadata.
        this.activity.trackSubtitle = "";
        this.activity.trackAuthor = "";
        this.activity.trackSummary = "";
        this.activity.itemSubtitle = this.item.getDescription();
        Audio86867.access$4800(this.activity);
        // dialogShowing is set before access$5100 and showDialog, so it is already true while the
        // dialog is created.
        this.activity.dialogShowing = true;
        Audio86867.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
