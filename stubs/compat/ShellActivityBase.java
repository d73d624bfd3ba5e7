package compat;

import android.app.Activity;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import state.Registry;

/**
 * Stand-in for androidx's component activity (not served by any registry reached here): an
 * android.app.Activity with a saved-state registry, context listeners and a back-key dispatch.
 */
public class ShellActivityBase extends Activity {

  /** Holds the saved-state registry. */
  public static final class StateController {
    public final Registry registry = new Registry();
  }

  public final StateController stateController = new StateController();

  public final ArrayList<ContextListener> contextListeners = new ArrayList<>();

  /** Back handlers, newest last; each answers true when it took the back press. */
  public final ArrayList<BooleanSupplier> backHandlers = new ArrayList<>();

  public final void addContextListener(ContextListener listener) {
    // This only stores the listener, whereas androidx's activity also calls a listener added after
    // the context exists right away.
    contextListeners.add(listener);
  }

  /** The newest handler that takes the back press has it; with none, the activity's default. */
  @Override
  public void onBackPressed() {
    for (int i = backHandlers.size() - 1; i >= 0; i--) {
      if (backHandlers.get(i).getAsBoolean()) {
        return;
      }
    }
    super.onBackPressed();
  }
}
