/*
 * Connection callback for Audio86884's playback service. It saves the AudioService, sets
 * serviceConnected, updates the seek bar and starts the time blink when paused. Then, if the
 * activity has a playlist, it either adopts a matching non-empty service playlist (updating the
 * adapter) or gives its own to an empty or missing service playlist, calling refresh and
 * setAutoPlay(false) in both cases. updateModeIndicators runs at the end regardless.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionTwo
  implements ServiceConnection
{
  final Audio86884 activity;
  
  PlaybackServiceConnectionTwo(Audio86884 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.activity.serviceConnected = true;
    this.activity.updateSeekBar();
    // The state is read before any null check, so a null service from getService would fail here.
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.startTimeBlink();
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      // Adopt the service's playlist if it matches ours, otherwise hand ours to the service.
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A mismatching non-empty service playlist is kept by the service, and the activity's
        // stays separate; no refresh or setAutoPlay happens then.
        if (this.activity.playlist.matches(servicePlaylist))
        {
          this.activity.playlist = servicePlaylist;
          this.activity.audioService.refresh();
          this.activity.audioService.setAutoPlay(false);
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.setAutoPlay(false);
      }
      // playTrack(0) runs and pendingSync is cleared only when pendingSync is set and a playlist exists.
      if (this.activity.pendingSync)
      {
        this.activity.playTrack(0);
        this.activity.pendingSync = false;
      }
    }
    this.activity.updateModeIndicators();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // audioService is not cleared, only the connected flag.
    this.activity.serviceConnected = false;
  }
}
