/*
 * Static helpers that create a WindowInsets.Builder, either empty or seeded from existing insets,
 * and set its system-window and stable insets, so callers can build modified insets in a few
 * calls.
 */
package app.insets;

import android.graphics.Insets;
import android.view.WindowInsets;

public abstract class InsetsBuilderHelper {

  public static WindowInsets.Builder newInsetsBuilder() {
    return new WindowInsets.Builder();
  }

  /**
   * The builder starts with every inset type copied from the given insets, so only the setters
   * called afterwards change the result.
   */
  public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets insets) {
    return new WindowInsets.Builder(insets);
  }

  public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setSystemWindowInsets(insets);
  }

  public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setStableInsets(insets);
  }
}
