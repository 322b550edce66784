/*
 * Draws the d-pad as a single child view whose background drawable shows the active direction.
 * Each layout pass discards the child and builds a new one, sized to the view's shorter side less
 * a margin and centred in the view. setActiveDirections requests such a pass, so the picture
 * follows the selection.
 */
package brinotix.com.cast.ui.activity.control.dpad.arrows;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.vicastnes.R;

import java.util.EnumSet;
import java.util.Set;

import brinotix.com.cast.ui.activity.control.dpad.Direction;
import brinotix.com.cast.util.DensityUtil;

public final class ArrowsView extends ViewGroup {

  private Set<Direction> activeDirections = EnumSet.noneOf(Direction.class);

  public ArrowsView(Context context) {
    super(context);
  }

  /**
   * Returns an EXACTLY spec of size, which forces the arrow to exactly that size.
   */
  private int toChildMeasureSpec(int size) {
    return ViewGroup.getChildMeasureSpec(
        MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), 0, size
    );
  }

  private View createArrowView(int size) {
    View view = new View(getContext());
    view.setLayoutParams(new ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    );
    view.setBackground(getArrowDrawable());
    view.measure(
        toChildMeasureSpec(size),
        toChildMeasureSpec(size)
    );
    return view;
  }

  private boolean isActive(Direction direction) {
    return activeDirections.contains(direction);
  }

  private void layoutArrow(int viewWidth, int viewHeight) {

    // Example: if the view is 300 by 300 px and the margin comes to 30 px, the arrow is 270 px
    // square and sits at x = y = 150 - 135 = 15.
    int offset = (int) DensityUtil.dpToPx(10);
    View arrow = createArrowView(Math.min(viewHeight, viewWidth) - offset);

    // The arrow is laid out at the origin with its measured size, then moved to the centre through
    // setX and setY.
    arrow.layout(
        0,
        0,
        arrow.getMeasuredWidth(),
        arrow.getMeasuredHeight()
    );

    addView(arrow);

    arrow.setX(viewWidth / 2 - arrow.getMeasuredWidth() / 2);
    arrow.setY(viewHeight / 2 - arrow.getMeasuredHeight() / 2);
  }

  private Drawable getArrowDrawable() {

    int resId;

    // Only one drawable can show. When several directions are active, the first of Up, Right,
    // Down, Left wins, so a boundary touch that selects up and right shows the top arrow.
    if (isActive(Direction.Up)) {
      resId = R.drawable.ic_arrows_top_activated;
    } else if (isActive(Direction.Right)) {
      resId = R.drawable.ic_arrows_right_activated;
    } else if (isActive(Direction.Down)) {
      resId = R.drawable.ic_arrows_bottom_activated;
    } else if (isActive(Direction.Left)) {
      resId = R.drawable.ic_arrows_left_activated;
    } else {
      resId = R.drawable.ic_arrows_all_inactive;
    }

    return ContextCompat.getDrawable(getContext(), resId);
  }

  public void setActiveDirections(Set<Direction> activeDirections) {
    this.activeDirections = activeDirections != null ? activeDirections : EnumSet.<Direction>noneOf(Direction.class);
    requestLayout();
  }

  public void clearActiveDirections() {
    setActiveDirections(EnumSet.<Direction>noneOf(Direction.class));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    removeAllViewsInLayout();
    layoutArrow(getMeasuredWidth(), getMeasuredHeight());
  }
}
