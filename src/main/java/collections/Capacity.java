/*
 * Picks a hash table capacity large enough for an expected entry count.
 */
package collections;

public abstract class Capacity {

  /** A hash table capacity that holds expectedSize entries without a resize at load factor 0.75. */
  public static int forSize(int expectedSize) {
    if (expectedSize < 3) {
      return expectedSize < 0 ? expectedSize : expectedSize + 1;
    }
    if (expectedSize < (1 << 30)) {
      // For example, 12 gives 16 + 1 = 17; sizes of 2^30 and up give MAX_VALUE.
      return (int) (expectedSize / 0.75f + 1.0f);
    }
    return Integer.MAX_VALUE;
  }
}
