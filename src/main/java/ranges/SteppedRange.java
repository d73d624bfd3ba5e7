/*
 * Its stored last comes from Progression, so (1, 9, 3) keeps 7, not 9.
 */
package ranges;

/** The ints from first to last, both included, stepping by step. */
public final class SteppedRange extends Progression {

  public SteppedRange(int first, int last, int step) {
    super(first, last, step);
  }
}
