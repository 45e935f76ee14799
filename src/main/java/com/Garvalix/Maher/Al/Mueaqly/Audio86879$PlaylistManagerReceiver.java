package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies Audio86879_PlaylistManager results to the activity. Loaded and expanded playlists
 * replace the activity's playlist, a failed load starts an expansion, and an expansion error hides
 * the progress indicator.
 */
public class Audio86879$PlaylistManagerReceiver
extends BroadcastReceiver {
   final Audio86879 owner;

   public Audio86879$PlaylistManagerReceiver(Audio86879 activity) {
      this.owner = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      Playlist newPlaylist;
      boolean same;
      RepeatMode repeatMode;
      PlayOrder playOrder;

      String action = intent.getAction();
      // same is computed before the playlist is replaced, so it compares the service with the old
      // list. A service without a playlist counts as in sync, and a missing service counts as not.
      if ("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // The stored playlist was loaded; synchronize new playlist with audio service, then update the UI.

         // Remember the current state.
         same = this.owner.audioService != null  &&
                  (this.owner.audioService.getPlaylist() == null  ||
                        this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist));

         // Check the current repeat and play order settings.
         repeatMode = this.owner.getRepeatMode();
         // Both modes are read before the replacement, so the stored preferences override whatever
         // the loaded playlist carried.
         playOrder = this.owner.getShuffleMode();

         // Load the new playlist.
         newPlaylist = Audio86879_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {
            // Retain the repeat and shuffling modes after loading.
            this.owner.playlist = newPlaylist;
            this.owner.playlist.setRepeatMode(repeatMode);
            this.owner.playlist.setPlayOrder(playOrder);

            // Hand the newly loaded playlist to the service.
            this.owner.syncServicePlaylist(this.owner.playlist);

            // UI refresh code.
            this.owner.updateListAdapter(this.owner.getListView());
            this.owner.updateIndicators();

            // The loaded playlist is saved again right away; the expanded branch does not do this.
            this.owner.savePlaylist();

            // If we were previously in sync with the audio service, we should restart with the new list too.
            if (same) {
               // same being true implies audioService is non-null here.
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.refresh();
            }

            // Try to show the seek progress and enable the seekbar.
            this.owner.updateSeekBar();

            // Stop the progress updates if playback of this playlist is paused.
            if (this.owner.audioService != null  &&
                  this.owner.isPlayingThisPlaylist()  &&
                  this.owner.audioService.getState() == PlayerState.Paused) {
               this.owner.stopTimeBlink();
            }
         }
      } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // The stored playlist was not loaded; expand it instead.
         this.owner.expandPlaylist();
      } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // Remember the current state.
         same = this.owner.audioService != null  &&
                  (this.owner.audioService.getPlaylist() == null  ||
                        this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist));

         // Check the current repeat and play order settings.
         repeatMode = this.owner.getRepeatMode();
         playOrder = this.owner.getShuffleMode();

         // The playlist was expanded; synchronize the playlist, refresh the UI,
         // and restart also if we were previously in sync with the audio service.
         newPlaylist = Audio86879_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {
            // Retain the repeat and shuffling modes after expanding.
            this.owner.playlist = newPlaylist;
            this.owner.playlist.setRepeatMode(repeatMode);
            this.owner.playlist.setPlayOrder(playOrder);

            // Hand the newly expanded playlist to the service.
            this.owner.syncServicePlaylist(this.owner.playlist);

            // UI refresh code.
            this.owner.updateListAdapter(this.owner.getListView());
            this.owner.updateIndicators();

            if (same) {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.refresh();
            }
         }

         // The stored playlist is expanded and the UI was updated.
         this.owner.hideProgressIndicator();
      } else if (!"com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.ERROR".equals(action)) {
         // The STATUS extra must name a PlaylistStatus constant, or valueOf throws
         // IllegalArgumentException. Only ERROR_EXPANDING hides the progress indicator;
         // PLAYLIST_SAVED and other statuses are ignored.
         String statusText = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
         if (statusText != null) {
            PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            switch (status) {
               case ERROR_EXPANDING:
                  // The playlist was not expanded.
                  this.owner.hideProgressIndicator();
                  break;
               default:
                  break;
            }
         }
      }
   }
}
