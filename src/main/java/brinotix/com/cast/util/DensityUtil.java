/*
 * Converts dp to pixels by multiplying by the app's display density, e.g. 16dp at density 2.0
 * gives 32px.
 */
package brinotix.com.cast.util;

import brinotix.com.cast.App;

public final class DensityUtil {
  public static float dpToPx(int dp) {
    final float density = App.getInstance().getResources().getDisplayMetrics().density;
    return dp * density;
  }
}
