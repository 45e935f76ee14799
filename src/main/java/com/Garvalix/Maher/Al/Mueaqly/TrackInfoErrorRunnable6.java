/*
 * Removes dialog 3 and shows a long toast (1 is LENGTH_LONG) saying the track info could not be
 * loaded.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 
  implements Runnable
{
  final Audio86883 activity;
  
  TrackInfoErrorRunnable6(Audio86883 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
