/*
 * When its dialog is cancelled while an info task exists, cancels that task with interruption
 * allowed, clears infoTask and pendingTrack, and removes dialog 3. With no task, it does nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class LoadCancelListener 
  implements DialogInterface.OnCancelListener
{
  final Audio86883 activity;
  
  LoadCancelListener(Audio86883 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.infoTask != null)
    {
      this.activity.infoTask.cancel(true);
      this.activity.infoTask = null;
      this.activity.pendingTrack = null;
      this.activity.removeDialog(3);
    }
  }
}
