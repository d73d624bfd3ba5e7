package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for androidx's fragment manager, with the members a back handler uses. Its records carry
 * no fragment operations, so executing them only clears the working lists.
 */
public final class o_2 {

  /** The manager's back callback; a is its enabled flag. */
  public static final class Callback {
    public boolean a;
  }

  /** The dispatcher the manager hands a back press to when its callback is disabled. */
  public static final class Dispatcher {
    public Runnable a;

    public void b() {
      if (a != null) {
        a.run();
      }
    }
  }

  /** The fragment store; b holds the active fragments by id. */
  public static final class Store {
    public final HashMap<String, Object> b = new HashMap<>();
  }

  /** True while transactions are being executed. */
  public boolean b;

  public final Store c = new Store();

  /** The back stack, oldest first. */
  public final ArrayList<a_2> d = new ArrayList<>();

  public final Dispatcher f = new Dispatcher();

  public final Callback g = new Callback();

  /** Records being executed, and for each whether it is a pop. */
  public ArrayList<a_2> B;
  public ArrayList<Boolean> C;

  /** Runs pending transactions; this stand-in queues none. */
  public boolean f(boolean allowStateLoss) {
    return false;
  }

  /** Makes the manager ready to execute: fails while executing, and sets up the working lists. */
  public void e(boolean allowStateLoss) {
    if (b) {
      throw new IllegalStateException("FragmentManager is already executing transactions");
    }
    if (B == null) {
      B = new ArrayList<>();
      C = new ArrayList<>();
    }
  }

  /** Executes the records; this stand-in's records hold no operations to run. */
  public void j(ArrayList<a_2> records, ArrayList<Boolean> isPop) {
  }

  /** Ends an execution. */
  public void a() {
    b = false;
    C.clear();
    B.clear();
  }

  /** The back callback is enabled while there is something to pop. */
  public void k() {
    g.a = !d.isEmpty();
  }
}
