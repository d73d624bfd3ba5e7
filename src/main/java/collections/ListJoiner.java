/*
 * Joins char sequences with a bar: [a, b] gives a|b, and an empty list gives the empty string.
 */
package collections;

import java.util.List;

public abstract class ListJoiner {

  private static final String SEPARATOR = "|";

  /** The items in order, with SEPARATOR between each two. */
  public static String join(List<? extends CharSequence> items) {
    return String.join(SEPARATOR, items);
  }
}
