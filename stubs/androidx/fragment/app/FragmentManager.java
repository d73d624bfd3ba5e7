package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for androidx's fragment manager, with the members a back handler uses. Its records carry
 * no fragment operations, so executing them only clears the working lists.
 */
public final class FragmentManager {

  /** The manager's back callback. */
  public static final class BackCallback {
    public boolean enabled;
  }

  /** The dispatcher the manager hands a back press to when its callback is disabled. */
  public static final class BackDispatcher {
    public Runnable fallback;

    public void onBackPressed() {
      if (fallback != null) {
        fallback.run();
      }
    }
  }

  /** The fragment store. */
  public static final class FragmentStore {
    /** The active fragments by id. */
    public final HashMap<String, Object> active = new HashMap<>();
  }

  /** True while transactions are being executed. */
  public boolean executingActions;

  public final FragmentStore fragmentStore = new FragmentStore();

  /** The back stack, oldest first. */
  public final ArrayList<BackStackRecord> backStack = new ArrayList<>();

  public final BackDispatcher backDispatcher = new BackDispatcher();

  public final BackCallback backCallback = new BackCallback();

  /** Records being executed, and for each whether it is a pop. */
  public ArrayList<BackStackRecord> tmpRecords;
  public ArrayList<Boolean> tmpIsPop;

  /** Runs pending transactions; this stand-in queues none. */
  public boolean execPendingActions(boolean allowStateLoss) {
    return false;
  }

  /** Makes the manager ready to execute: fails while executing, and sets up the working lists. */
  public void ensureExecReady(boolean allowStateLoss) {
    if (executingActions) {
      throw new IllegalStateException("FragmentManager is already executing transactions");
    }
    if (tmpRecords == null) {
      tmpRecords = new ArrayList<>();
      tmpIsPop = new ArrayList<>();
    }
  }

  /** Executes the records; this stand-in's records hold no operations to run. */
  public void executeRecords(ArrayList<BackStackRecord> records, ArrayList<Boolean> isPop) {
  }

  /** Ends an execution. */
  public void cleanupExec() {
    executingActions = false;
    tmpIsPop.clear();
    tmpRecords.clear();
  }

  /** The back callback is enabled while there is something to pop. */
  public void updateBackCallbackEnabled() {
    // This checks the back stack alone. androidx's manager also keeps the callback enabled while
    // transactions are pending, and enables it only for the primary navigation manager.
    backCallback.enabled = !backStack.isEmpty();
  }
}
