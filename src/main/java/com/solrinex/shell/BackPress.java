/*
 * Adds a back handler that declines while the handler is disabled, leaving the press to older
 * handlers or the default, and otherwise runs it and claims the press.
 */
package com.solrinex.shell;

import app.shell.BackPressHandler;

/** Joins a back handler to the activity's back key. */
public final class BackPress {

  private BackPress() {}

  /** From now on the back key reaches the handler while it is enabled. */
  public static void attach(MainActivity activity, BackPressHandler handler) {
    activity.backHandlers.add(() -> {
      if (!handler.enabled) {
        return false;
      }
      handler.onBackPressed();
      return true;
    });
  }
}
