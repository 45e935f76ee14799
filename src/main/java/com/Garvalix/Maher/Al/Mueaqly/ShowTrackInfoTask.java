/*
 * Opens dialog 2 of Audio86867 for an item with only its title and description. It removes dialog
 * 3, runs access$4400 and access$5100, and blanks the track and listener fields so nothing from a
 * previous lookup remains. It sets dialogShowing before showDialog.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ShowTrackInfoTask implements Runnable {
    final /* synthetic */ Audio86867 activity;
    final /* synthetic */ AudioItem item;

    ShowTrackInfoTask(Audio86867 audioPlaylistActivity, AudioItem audioItem) {
        this.activity = audioPlaylistActivity;
        this.item = audioItem;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Audio86867.access$4400(this.activity);
        Audio86867.access$5100(this.activity);
        this.activity.itemTitle = this.item.getTitle();
        this.activity.trackSubtitle = "";
        this.activity.trackAuthor = "";
        this.activity.trackSummary = "";
        this.activity.listenersText = "";
        this.activity.itemSubtitle = this.item.getDescription();
        Audio86867.access$4800(this.activity);
        this.activity.dialogShowing = true;
        this.activity.showDialog(2);
    }
}
