/*
 * Computes the rectangle the emulator screen takes inside a view of a given size. It either
 * reshapes a precomputed screen layout to a slot's aspect ratio, centers an aspect fit, or uses
 * the whole area when full screen applies.
 */
package brinotix.com.cast.cache;

import android.content.Context;

public final class ViewSizer {

  private final Context context;
  private final Emulator emulator;
  private final ControllerConfig controllerConfig;

  public ViewSizer(Context context, Emulator emulator) {
    this.context = context;
    this.emulator = emulator;
    this.controllerConfig = emulator.getControllerConfig();
  }

  /**
   * Changes findBounds' result in place, and only when the slot is a different object from the
   * controller config's layout. In landscape, with ratio 0.75 and bounds of 1000x600, the width
   * becomes 800 and x moves right by 100 to stay centered.
   */
  private Bounds adjustToRatio(int width, int height, CacheSlot controllerLayout) {
    Bounds bounds = ScreenLayouts.findBounds(context, width, height);
    CacheSlot screenLayout = controllerConfig.getLayout();
    if (bounds != null && controllerLayout != screenLayout) {
      int boundsWidth = bounds.width;
      int boundsHeight = bounds.height;
      float newAspectRatio = (float) controllerLayout.height / controllerLayout.width;
      if (width < height) {
        boundsHeight = (int) (newAspectRatio * boundsWidth);
      } else {
        boundsWidth = (int) (boundsHeight / newAspectRatio);
        bounds.x += (bounds.width - boundsWidth) / 2;
      }
      bounds.width = boundsWidth;
      bounds.height = boundsHeight;
    }
    return bounds;
  }

  public Bounds computeLayout(CacheSlot controllerLayout, int width, int height, int x, int paddingTop) {
    if (controllerLayout == null) {
      controllerLayout = controllerConfig.getLayout();
    }
    int adjustedWidth = width - x;
    int adjustedHeight = height - paddingTop;
    // The ratio is height over width, so a slot 4 wide and 3 high gives 0.75; in a 1920x1080 area
    // the fit is 1440x1080 and x becomes 240.
    float newAspectRatio = (float) controllerLayout.height / controllerLayout.width;
    int boundsWidth;
    int boundsHeight;
    if (adjustedWidth < adjustedHeight) {
      boundsWidth = adjustedWidth;
      boundsHeight = (int) ((adjustedWidth) * newAspectRatio);
    } else {
      boundsHeight = adjustedHeight;
      boundsWidth = (int) (adjustedHeight / newAspectRatio);
    }
    // Center horizontally inside the available area
    Bounds bounds = new Bounds();
    bounds.x = x + (adjustedWidth - boundsWidth) / 2;
    bounds.y = paddingTop;
    bounds.height = boundsHeight;
    bounds.width = boundsWidth;
    return bounds;
  }

  public Bounds resolveBounds(int width, int height, int offsetX, int offsetY, boolean disableAspect) {
    Bounds bounds = new Bounds();
    CacheSlot screenLayout = emulator.getScreen();
    // Aspect fitting runs when disableAspect forces it or when full screen is not set; otherwise
    // the whole area at the origin is returned.
    if (disableAspect || !ScreenLayouts.isFullScreen(context)) {
      if (adjustToRatio(width, height, screenLayout) != null) {
        bounds = adjustToRatio(width, height, screenLayout);
      } else {
        bounds = computeLayout(screenLayout, width, height, offsetX, offsetY);
      }
    } else {
      bounds.height = height;
      bounds.width = width;
      bounds.x = 0;
      bounds.y = 0;
    }
    return bounds;
  }

}
