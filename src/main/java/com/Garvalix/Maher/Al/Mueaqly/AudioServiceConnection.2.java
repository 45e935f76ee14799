package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection for the audio player and playlist.
final class AudioServiceConnection implements ServiceConnection {

  private final Audio86872 activity;

  AudioServiceConnection(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
    activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    activity.serviceBound = true;

    // Update playback UI controls.
    activity.updatePlaybackUi();

    Audio86872.refreshPlaybackUi();

    // Show the paused state if the service is paused.
    if (activity.audioService.getState() == PlayerState.Paused) {
      Audio86872.showPausedState(activity);
    }

    if (activity.playlist != null && activity.audioService != null) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      // An empty or missing service playlist receives this activity's playlist, selected at the
      // saved position.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        // Playlist has not yet been assigned to the audio service.
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refreshPlaylist();
        activity.audioService.setSelection(Audio86872.getSavedPosition());
      } else if (activity.playlist.sameAs(servicePlaylist)) {
        // This playlist is already assigned to the audio service.
        activity.playlist = servicePlaylist;
        // When sameAs matches, the activity and the adapter adopt the service's instance. A
        // differing service playlist is left untouched.
        activity.audioService.refreshPlaylist();
        activity.audioService.setSelection(Audio86872.getSavedPosition());
        Audio86872.getSavedPosition();

        // Refresh the list with the service's playlist.
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }

      Audio86872.getSavedPosition();
      // Playback state is restored before list state, only when restoreSelection is set.
      if (activity.restoreSelection) {
        Audio86872.restorePlaybackState(activity);
        Audio86872.restoreListState(activity);
      }
    }

    // Runs on every connect, including when there is no playlist.
    Audio86872.afterServiceConnected(activity);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Only the bound flag is cleared; audioService keeps its previous reference.
    activity.serviceBound = false;
  }
}
