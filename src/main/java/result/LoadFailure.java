/*
 * Holds the Throwable, fixed at construction.
 */
package result;

/** The result of a load that threw, standing where its value would have been. */
public final class LoadFailure {

  public final Throwable exception;

  public LoadFailure(Throwable exception) {
    this.exception = exception;
  }
}
