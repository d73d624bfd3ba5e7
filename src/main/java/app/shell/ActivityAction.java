/*
 * Runnable that carries out one step of the MainActivity page-loading flow on a caller's schedule,
 * with the step chosen by the action code given to the constructor.
 */
package app.shell;

import android.view.View;

import com.solrinex.shell.MainActivity;

public final class ActivityAction implements Runnable {

  public final int action;

  public final MainActivity activity;

  public ActivityAction(MainActivity activity, int action) {
    this.action = action;

    this.activity = activity;
  }

  @Override
  public final void run() {
    // 0: advance when the page neither became visible nor finished; 1: hide the splash overlay;
    // other: load the URL at the current index
    switch (this.action) {
      case 0:
        // A page that has become visible sets loading and a finished page sets finished; either
        // one means this page is kept and the next URL is not tried.
        if (!this.activity.finished.get() && !this.activity.loading) {
          this.activity.advanceUrl();
        }

        break;
      case 1:
        this.activity.splashOverlay.setVisibility(View.GONE);

        return;
      default:
        this.activity.loadUrlAt(this.activity.urlIndex);

        return;
    }

  }
}
