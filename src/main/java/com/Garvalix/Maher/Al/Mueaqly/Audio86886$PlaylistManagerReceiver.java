/*
 * Handles the playlist manager's broadcasts for the activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist and reapply the stored repeat and
 * shuffle modes. They then sync that playlist into the service, redraw the list and indicators,
 * and pass it to the service if the service had no playlist or the same one. LOADED also saves the
 * playlist and refreshes the seek bar, while EXPANDED always hides the refresh progress.
 * PLAYLIST_NOT_LOADED starts an expansion, whose EXPANDED broadcast completes the cycle; an ERROR
 * with ERROR_EXPANDING status only hides the progress.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86886$PlaylistManagerReceiver extends 
    BroadcastReceiver {
  
  public Audio86886$PlaylistManagerReceiver(Audio86886 activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.PLAYLIST_LOADED".
        equals(action)) {
      // Computed before activity.playlist is replaced, because the comparison must use the old
      // playlist. It is true when the service has no playlist or already has the one shown here.
      boolean servicePlaylistPlaying = false;
      if (activity.audioService != null) {
        Playlist servicePlaylist = activity.audioService.getPlaylist();
        if ((servicePlaylist == null) ||
            servicePlaylist.isSamePlaylist(activity.playlist)) {
          servicePlaylistPlaying = true;
        }
      }
      // Both getters prefer the stored preference, so the new playlist receives the user's last
      // choices rather than whatever modes it was built with.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      // A null current playlist leaves the activity's playlist and views unchanged.
      Playlist playlist = Audio86886_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        activity.playlist = playlist;
        // Restore repeat and shuffle modes.
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListView(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        activity.savePlaylist();
        // Hand the new playlist to the service if it was playing the old one.
        if (servicePlaylistPlaying) {
          // servicePlaylistPlaying can only be true when audioService was non-null at the check
          // above.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        activity.refreshSeekBar();
        if (activity.audioService != null) {
          // A paused service on this playlist restarts the blinker, as the Paused case of the
          // audio service receiver does.
          if (activity.isPlayingCurrentPlaylist()) {
            if (activity.audioService.getState() == PlayerState.Paused) {
              if (activity.timeBlinker != null) {
                activity.timeBlinker.start();
              }
            }
          }
        }
      }
    } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
        equals(action)) {
      // Expand the playlist.
      activity.expandPlaylist();
    } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
        equals(action)) {
      boolean servicePlaylistPlaying = false;
      if (activity.audioService != null) {
        Playlist servicePlaylist = activity.audioService.getPlaylist();
        if ((servicePlaylist == null) ||
            servicePlaylist.isSamePlaylist(activity.playlist)) {
          servicePlaylistPlaying = true;
        }
      }
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist playlist = Audio86886_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        activity.playlist = playlist;
        // Restore repeat and shuffle modes.
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListView(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // Hand the new playlist to the service if it was playing the old one.
        if (servicePlaylistPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      // Runs whether or not a playlist was available, so the refresh progress always ends after an
      // expansion broadcast.
      activity.hideRefreshProgress();
    } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.PLAYLIST_SAVED".
        equals(action)) {
      // Nothing to do once the playlist is saved.
    } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusString = 
          intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
      if (statusString != null) {
        // valueOf throws if the STATUS extra is not the name of a PlaylistStatus constant.
        PlaylistStatus status = 
            PlaylistStatus.valueOf(statusString);
        switch (status) {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
  
  /**
   * Owning activity, set once in the constructor.
   */
  final Audio86886 activity;
}
