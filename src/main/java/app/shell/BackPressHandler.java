/*
 * Handles a back press either for a MainActivity's WebView or for a FragmentManager, chosen by the
 * mode the constructor sets (0 for the activity, 1 for the manager). In activity mode it steps
 * back through WebView history or moves the task to the background. In manager mode it pops the
 * top back-stack entry when the manager's back callback is enabled and otherwise defers to the
 * manager's dispatcher.
 */
package app.shell;

import androidx.fragment.app.FragmentManager;

import callback.ParentCallback;

import com.solrinex.shell.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackPressHandler {

  public ParentCallback parent;

  public final CopyOnWriteArrayList callbacks;
  public boolean enabled;
  public int mode;
  /**
   * Either a MainActivity or a FragmentManager; onBackPressed casts it according to mode, so the
   * two must always be set together.
   */
  public Object owner;

  public BackPressHandler(FragmentManager manager) {
    this(false);

    this.mode = 1;
    this.owner = manager;
  }

  public final void onBackPressed() {
    switch (this.mode) {
      case 0:
        MainActivity activity = (MainActivity) this.owner;

        if (activity.webView.canGoBack()) {
          activity.webView.goBack();
        } else {
          // With no history left, the task goes to the background instead of the activity being
          // finished.
          activity.moveTaskToBack(true);
        }

        return;
      default:
        FragmentManager manager = (FragmentManager) this.owner;

        // Pending transactions are run first so that the enabled check and the back stack reflect
        // them.
        manager.execPendingActions(true);

        if (manager.backCallback.enabled) {
          manager.execPendingActions(false);
          manager.ensureExecReady(true);

          ArrayList transactions = manager.tmpRecords;
          ArrayList isPop = manager.tmpIsPop;


          ArrayList stack = manager.backStack;

          // The loop runs from the last index down to start, which is the same index, so only the
          // top entry is popped; with 3 entries, only index 2 is moved.
          int start = (stack == null || stack.isEmpty()) ? -1 : manager.backStack.size() - 1;

          if (start >= 0) {

            for (int index = manager.backStack.size() - 1; index >= start; index--) {
              transactions.add(manager.backStack.remove(index));

              isPop.add(Boolean.TRUE);
            }

            manager.executingActions = true;

            try {
                manager.executeRecords(manager.tmpRecords, manager.tmpIsPop);
            } finally {
                // Runs even if executeRecords throws.
                manager.cleanupExec();
            }
          }

          manager.updateBackCallbackEnabled();

          // Drops entries whose fragment is null from the active map after the pop.
          manager.fragmentStore.active.values().removeAll(Collections.singleton(null));
        } else {
          manager.backDispatcher.onBackPressed();
        }

        return;
    }

  }

  public BackPressHandler(MainActivity activity) {
    this(true);

    this.mode = 0;

    this.owner = activity;
  }

  /**
   * Base constructor; mode stays 0 and owner null until one of the other constructors sets them.
   */
  public BackPressHandler(boolean enabled) {
    this.enabled = enabled;

    this.callbacks = new CopyOnWriteArrayList();
  }
}
