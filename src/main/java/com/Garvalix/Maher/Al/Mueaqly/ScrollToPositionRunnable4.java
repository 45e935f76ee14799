/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, keeping x at 0. The value
 * is read when the runnable runs, not when it is created.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4
  implements Runnable
{
  final Audio86883 activity;
  final ScrollView scrollView;
  
  ScrollToPositionRunnable4(Audio86883 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
