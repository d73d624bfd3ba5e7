/*
 * Closes a resource after a block has run, keeping the block's own failure as the one that counts.
 */
package util;

import java.io.Closeable;
import java.io.IOException;

public abstract class CloseHelpers {

  /**
   * Closes the resource. With a cause, the block that used it has already failed: a close error is
   * added to the cause as suppressed instead of replacing it.
   */
  public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
    if (closeable == null) {
      return;
    }
    if (cause == null) {
      closeable.close();
      return;
    }
    try {
      closeable.close();
    } catch (Throwable closeError) {
      cause.addSuppressed(closeError);
    }
  }
}
