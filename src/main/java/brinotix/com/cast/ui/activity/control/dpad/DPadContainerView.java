/*
 * Turns the angle of a finger around this view's centre into a selection over a set of
 * AngularSector objects, and shows one child view built for that selection. Each touch event
 * stores the point in an AngleTracker, recomputes every sector's flag, tells the EventsListener
 * when flags change, and requests a layout. Each layout pass then discards the child and asks the
 * ViewsSupplier for a fresh one, centred in the view. The listener must be set before touches
 * arrive, because selection changes call it directly.
 */
package brinotix.com.cast.ui.activity.control.dpad;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import brinotix.com.cast.util.DensityUtil;

public final class DPadContainerView extends ViewGroup {

  /**
   * Used only until the first measure pass replaces viewWidth and viewHeight with the shorter
   * measured side.
   */
  private static final int DEFAULT_WIDTH = (int) DensityUtil.dpToPx(200);
  private static final int DEFAULT_HEIGHT = (int) DensityUtil.dpToPx(200);

  private AngleTracker angles;
  private Set<AngularSector> sectors;
  private int viewWidth = DEFAULT_WIDTH;
  private int viewHeight = DEFAULT_HEIGHT;
  private ViewsSupplier viewsSupplier;
  private EventsListener eventsListener;

  public DPadContainerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * An EXACTLY parent spec with zero padding and a non-negative child size yields an EXACTLY spec
   * of that size, which forces the child to exactly size.
   */
  private int toChildMeasureSpec(int size) {
    return ViewGroup.getChildMeasureSpec(
        MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), 0, size
    );
  }

  /**
   * Reports an empty selected set even when nothing was selected before, so every up or cancel is
   * reported as a release.
   */
  private void clearSelection() {
    for (AngularSector sector : sectors) {
      sector.setSelected(false);
    }
    eventsListener.onSectorsChanged(this, Collections.<AngularSector>emptySet(), sectors);
  }

  private Set<AngularSector> getSelectedSectors() {
    Set<AngularSector> selected = new HashSet<>();
    for (AngularSector sector : sectors) {
      if (sector.isSelected()) {
        selected.add(sector);
      }
    }
    return Collections.unmodifiableSet(selected);
  }

  private void init() {
    angles = new AngleTracker();
    sectors = Collections.emptySet();
  }

  /**
   * Both maps are snapshots of the same sectors set, so every key in before is also present in
   * after.
   */
  private boolean hasChanged(
      Map<AngularSector, Boolean> before,
      Map<AngularSector, Boolean> after
  ) {
    for (Map.Entry<AngularSector, Boolean> mapEntry : before.entrySet()) {
      if (mapEntry.getValue().booleanValue() != after.get(mapEntry.getKey()).booleanValue()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only the first child counts. Its hit rect is in this view's coordinates, the same space as the
   * touch x and y.
   */
  private boolean isTouchingChild(float x, float y) {
    if (getChildCount() == 0) {
      return false;
    }

    View view = getChildAt(0);

    Rect hitRect = new Rect();
    view.getHitRect(hitRect);

    return new RectF(hitRect).contains(x, y);
  }

  private static boolean isValidAngle(double angle) {
    return !Double.isNaN(angle);
  }

  /**
   * Does nothing until onMeasure has given the tracker a centre. The child is forced to the square
   * viewWidth by viewHeight and centred on the rounded centre. In a 400 by 300 view the side is
   * 300, so the child spans 50..350 across and 0..300 down.
   */
  private void addSectorView() {
    if (AngleTracker.isNaNPoint(angles.center) || viewsSupplier == null) {
      return;
    }

    View view = this.viewsSupplier.createView(getSelectedSectors(), sectors);

    view.measure(
        toChildMeasureSpec(viewWidth),
        toChildMeasureSpec(viewHeight)
    );

    int width = view.getMeasuredWidth();
    int height = view.getMeasuredHeight();
    Point roundedCenter = angles.getRoundedCenter();
    int left = roundedCenter.x - viewWidth / 2;
    int top = roundedCenter.y - viewHeight / 2;

    addView(view);
    view.layout(left, top, width + left, height + top);
  }

  // Shifts a view-sized rectangle centred on the point so that it lies inside this view,
  // and returns the resulting centre.
  private PointF clampToBounds(float x, float y) {

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    RectF rect = new RectF(
        x - viewWidth / 2,
        y - viewHeight / 2,
        x + viewWidth / 2,
        y + viewHeight / 2
    );

    // Example with a 400 by 300 view and a side of 300: a touch at x 20 gives left -130, so the
    // rectangle moves right by 130 and its centre x becomes 150.
    if (rect.left < 0) {
      rect.offset(Math.abs(rect.left), 0);
    } else if (rect.right > width) {
      rect.offset(-(rect.right - width), 0);
    }

    if (rect.top < 0) {
      rect.offset(0, Math.abs(rect.top));
    } else if (rect.bottom > height) {
      rect.offset(0, -(rect.bottom - height));
    }

    return new PointF(rect.centerX(), rect.centerY());
  }

  private Map<AngularSector, Boolean> snapshotSelection() {
    Map<AngularSector, Boolean> selection = new HashMap<>();
    for (AngularSector sector : sectors) {
      selection.put(sector, sector.isSelected());
    }
    return Collections.unmodifiableMap(selection);
  }

  /**
   * A NaN distance means there is no centre or no touch point yet, so nothing changes. A touch
   * exactly on the centre has distance 0 and no direction, so all sectors are cleared instead.
   */
  private void updateSelection() {

    double distance = angles.getDistance();

    if (!isValidAngle(distance)) {
      return;
    }

    if (distance > 0) {

      double currentAngle = angles.getAngleInRadians();

      // Comparing the before and after snapshots means the listener hears only about real flips,
      // not about every move.
      Map<AngularSector, Boolean> before = snapshotSelection();

      for (AngularSector sector : sectors) {
        sector.updateSelection(currentAngle);
      }

      if (hasChanged(before, snapshotSelection())) {
        eventsListener.onSectorsChanged(this, getSelectedSectors(), sectors);
      }

    } else {
      clearSelection();
    }
  }

  public void setSectors(Set<AngularSector> sectors, ViewsSupplier viewsSupplier) {
    // Null becomes an empty set, and a non-null set is wrapped as an unmodifiable view. The
    // supplier is then passed to setViewsSupplier, which throws on null.
    this.sectors = sectors != null ? Collections.unmodifiableSet(sectors) : Collections.<AngularSector>emptySet();
    setViewsSupplier(viewsSupplier);
  }

  public Set<AngularSector> getActiveSectors() {
    return getSelectedSectors();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Rebuilding the child here is how the display follows the finger, since each down, move, up
    // and cancel ends with requestLayout.
    removeAllViewsInLayout();
    addSectorView();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // setCenter also clears the touch point, so after a measure the distance reads NaN until the
    // next event sets a new point.
    angles.setCenter(
        getMeasuredWidth() / 2,
        getMeasuredHeight() / 2
    );
    viewHeight = viewWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    int action = MotionEventCompat.getActionMasked(event);

    float x = event.getX();
    float y = event.getY();

    switch (action) {
      case MotionEvent.ACTION_DOWN:

        // A press on the child selects at once. Anywhere else the selection is cleared, and the
        // point is used only if the view-sized square around it had to be shifted to fit inside
        // the view.
        if (isTouchingChild(x, y)) {
          angles.setTouchPoint(x, y);
          updateSelection();
        } else {
          PointF clamped = clampToBounds(x, y);
          clearSelection();
          if (clamped.x != x || clamped.y != y) {
            angles.setTouchPoint(x, y);
            updateSelection();
          }
        }
        requestLayout();
        break;

      case MotionEvent.ACTION_MOVE:
        angles.setTouchPoint(x, y);
        updateSelection();
        requestLayout();
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        clearSelection();
        requestLayout();
        break;

      default:
        break;
    }
    return true;
  }

  public void setEventsListener(EventsListener eventsListener) {

    if (eventsListener == null) {
      throw new IllegalArgumentException(
          "Events listener has to be NOT NULL."
      );
    }

    this.eventsListener = eventsListener;
  }

  public void setViewsSupplier(ViewsSupplier viewsSupplier) {

    if (viewsSupplier == null) {
      throw new IllegalArgumentException(
          "viewsSupplier has to be NOT NULL"
      );
    }

    this.viewsSupplier = viewsSupplier;
  }

  // Tracks the angle of the touch point around the centre, with the y axis pointing up.
  private static final class AngleTracker {

    /**
     * Both points start as NaN. A NaN in either coordinate marks a point unset, and every derived
     * value is then NaN.
     */
    final PointF center;
    final PointF touchPoint;

    AngleTracker() {
      center = resetPoint(new PointF());
      touchPoint = resetPoint(new PointF());
    }

    static PointF resetPoint(PointF point) {
      point.set(Float.NaN, Float.NaN);
      return point;
    }

    private double getDeltaX() {
      return isUnset()
              ? Double.NaN
              : (touchPoint.x - center.x);
    }

    /**
     * The y delta is negated because screen y grows downward, so a touch above the centre gives a
     * positive delta.
     */
    private double getDeltaY() {
      return isUnset()
              ? Double.NaN
              : (-touchPoint.y + center.y);
    }

    static boolean isNaNPoint(PointF point) {
      return Float.isNaN(point.x) || Float.isNaN(point.y);
    }

    double getAngleInDegrees() {
      return isUnset()
              ? Double.NaN
              : (180.0 * getAngleInRadians()) / Math.PI;
    }

    double getAngleInRadians() {

      if (isUnset()) {
        return Double.NaN;
      }

      // atan2 returns a value in (-π, π], and negative results get 2π added, so the angle lies in
      // [0, 2π). A touch straight below the centre gives -π/2, which becomes 3π/2.
      double angle = Math.atan2(getDeltaY(), getDeltaX());

      return angle >= 0.0
              ? angle
              : 2 * Math.PI + angle;
    }

    Point getRoundedCenter() {
      return new Point(
              Math.round(center.x),
              Math.round(center.y)
      );
    }

    double getDistance() {
      return isUnset()
              ? Double.NaN
              : Math.hypot(getDeltaX(), getDeltaY());
    }

    boolean isUnset() {
      return isNaNPoint(center) || isNaNPoint(touchPoint);
    }

    void setCenter(float x, float y) {
      center.set(x, y);
      resetPoint(touchPoint);
    }

    void setTouchPoint(float x, float y) {
      touchPoint.set(x, y);
    }

    @Override
    public String toString() {
      return "AngleInDegrees " + Math.round(getAngleInDegrees());
    }
  }

  public interface EventsListener {
    void onSectorsChanged(
        DPadContainerView dpadView,
        Set<AngularSector> selectedSectors,
        Set<AngularSector> allSectors
    );
  }

  /**
   * The returned view is added as this view's only child, so it must not already have a parent.
   */
  public interface ViewsSupplier {
    View createView(
        Set<AngularSector> selectedSectors,
        Set<AngularSector> allSectors
    );
  }
}
