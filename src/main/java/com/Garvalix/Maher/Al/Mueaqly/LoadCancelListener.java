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
    // With no pending task nothing happens, and dialog 3 stays open. cancel(true) lets the running
    // task be interrupted.
    if (this.activity.pendingLoadTask != null)
    {
      this.activity.pendingLoadTask.cancel(true);
      Audio86883.access$5100(this.activity);
      Audio86883.access$4400(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
