/*
 * A raw List that holds no elements; any write through it throws UnsupportedOperationException.
 */
package collections;

import java.util.Collections;
import java.util.List;

public abstract class EmptyValues {

  /** The one shared empty, read-only list. */
  public static final List list = Collections.EMPTY_LIST;
}
