package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

// Runnable to scroll track info scroll view to the last scroll position.
final class ScrollToBottomRunnable2 implements Runnable {

  private final Audio86872 activity;
  private final ScrollView scrollView;

  ScrollToBottomRunnable2(Audio86872 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public void run() {
    // x is always 0; only the saved vertical offset trackInfoScrollY is restored.
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
