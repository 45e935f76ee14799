package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;

/**
 * Decides whether home should be treated as up.
 */
public final class ThemeHelper {

  private boolean initialized;
  private boolean useHomeAsUp;
  
  /**
   * Returns whether or not home should be treated as up. The result of the first call is kept.
   *
   * @param activity the activity that we're querying.
   * @param caller the caller, or "none".
   * @return whether or not home should be treated as up.
   */
  public boolean shouldUseHomeAsUp(Activity activity, String caller) {
    // The first call decides; every later caller and activity gets the cached answer.
    if (!initialized) {
      String message = "shouldUseHomeAsUp called from " + activity;
      // A null caller counts as not "none", so it yields true.
      useHomeAsUp = !"none".equals(caller) || ActionBarHelper.getParentName(activity) != null;
      initialized = true;
    }
    return useHomeAsUp;
  }
}
