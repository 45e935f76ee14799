/*
 * Clears the activity's showingTrackInfo flag on any button click of its dialog, whatever the
 * value of which.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogClickListener2
  implements DialogInterface.OnClickListener
{
  final Audio86883 activity;
  
  DialogClickListener2(Audio86883 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
