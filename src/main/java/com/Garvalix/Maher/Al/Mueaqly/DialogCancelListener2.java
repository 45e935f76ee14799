/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelListener2
  implements DialogInterface.OnCancelListener
{
  final Audio86883 activity;
  
  DialogCancelListener2(Audio86883 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
