/*
 * Computes where stepping from first actually stops.
 */
package ranges;

/** The ints from a first to a last value, stepping by step. */
public class Progression {

  /** The last value that stepping from first reaches without passing the given end. */
  public final int last;

  public Progression(int first, int end, int step) {
    if (step > 0 && first < end) {
      // The long subtraction keeps end - first from overflowing. For example, first 1, end 9 and
      // step 3 give 8 % 3 = 2, so last is 7.
      this.last = end - (int) (((long) end - first) % step);
    } else if (step < 0 && first > end) {
      this.last = end + (int) (((long) first - end) % -step);
    } else {
      // An empty range, or a step of 0, keeps end as given.
      this.last = end;
    }
  }
}
