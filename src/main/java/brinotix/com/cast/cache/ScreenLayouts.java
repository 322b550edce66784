/*
 * Both lookups ignore their arguments and return fixed answers, null and false, so no caller ever
 * gets stored bounds or the stretched mode from here.
 */
package brinotix.com.cast.cache;

import android.content.Context;

/**
 * Custom screen layouts. The app stores none, so the frame is always placed by its aspect ratio.
 */
public final class ScreenLayouts {

    private ScreenLayouts() {
    }

    /**
     * The stored bounds for this view size, or null when there are none.
     */
    public static Bounds findBounds(Context context, int width, int height) {
        return null;
    }

    /**
     * Whether the frame is stretched over the whole view, ignoring its aspect ratio.
     */
    public static boolean isFullScreen(Context context) {
        return false;
    }
}
