package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection for the audio player and playlist.
final class AudioPlayerServiceConnection implements ServiceConnection {

  private final Audio86872 activity;

  AudioPlayerServiceConnection(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
    activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    activity.serviceBound = true;

    // Update playback UI controls.
    activity.updateSeekBar();

    // Show the paused state if the service is paused.
    if (activity.audioService.getState() == PlayerState.Paused) {
      activity.timeBlinker.start();
    }

    if (activity.playlist != null && activity.audioService != null) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      // An empty or missing service playlist receives this activity's playlist.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        // Playlist has not yet been assigned to the audio service.
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(false);
      } else if (activity.playlist.matches(servicePlaylist)) {
        // This playlist is already assigned to the audio service.
        activity.playlist = servicePlaylist;
        // When matches holds, the activity and the adapter adopt the service's instance. A
        // differing service playlist is left untouched.
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(false);

        // Refresh the list with the service's playlist.
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }

      // Track 0 is started, and the flag cleared, only when pendingScroll is set.
      if (activity.pendingScroll) {
        activity.playTrack(0);
        activity.pendingScroll = false;
      }
    }

    // Runs on every connect, including when there is no playlist.
    activity.updateShuffleIcon(activity.getPlaylistMode());
    activity.updateRepeatIcon(activity.getRepeatMode());
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Only the bound flag is cleared; audioService keeps its previous reference.
    activity.serviceBound = false;
  }
}
