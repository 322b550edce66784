/*
 * Draws a directional pad as a background plus four sector views, using the pressed drawable for
 * each direction in the current set. Each layout pass discards all children and builds them again
 * from the measured size. Sizes come from that measured size minus the padding. Each sector view
 * is rotated and positioned to form the cross. setDirections only stores the set and requests
 * layout, so the highlight changes on the next layout.
 */
package brinotix.com.cast.ui.activity.control.dpad.sector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.vicastnes.R;

import java.util.EnumSet;
import java.util.Set;

import brinotix.com.cast.ui.activity.control.dpad.Direction;

public final class DPadSectorsView extends ViewGroup {
    /**
     * Pixel inset that offsets only the background. It is also subtracted from the measured size
     * before the radius is derived.
     */
    private static final int PADDING = 12;
    private static final double SQRT_2 = Math.sqrt(2);

    private Set<Direction> directions = EnumSet.noneOf(Direction.class);

    public DPadSectorsView(Context context) {
        super(context);
    }

    /**
     * An EXACTLY parent spec with zero padding and a non-negative child dimension yields an
     * EXACTLY spec of that size, so each child measures to exactly size.
     */
    private int measureSpec(int size) {
        return ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), 0, size);
    }
    private View createSector(int radius, boolean isSelected) {
        // The sector drawable is sqrt(2) times wider than it is high.
        int width = (int) Math.round(SQRT_2 * radius);
        int height = radius;
        View content = new View(getContext());
        content.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int resource = isSelected ? R.drawable.controller_default_dpad_sector_pressed : R.drawable.controller_default_dpad_sector_unpressed;
        content.setBackground(ContextCompat.getDrawable(getContext(), resource));
        content.measure(measureSpec(width), measureSpec(height));
        return content;
    }

    private boolean isSelected(Direction direction) {
        return directions.contains(direction);
    }

    private void addBackground(int width, int height) {
        View bg = new View(getContext());
        bg.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Drawable content = ContextCompat.getDrawable(getContext(), R.drawable.controller_default_dpad_bg);
        bg.setBackground(content);
        bg.measure(measureSpec(width), measureSpec(height));
        bg.layout(0, 0, width, height);
        addView(bg);
        bg.setX(PADDING);
        bg.setY(PADDING);
    }
    private void placeDownSector(int radius, int width, int height) {
        View down = addSector(radius, isSelected(Direction.Down));
        // Rotating 180 degrees about its own center keeps its bounds in place. With width and
        // height 200 and sector width 141, it sits at x 30 and covers the lower half, y 100 to
        // 200.
        down.setPivotX(down.getMeasuredWidth() / 2);
        down.setPivotY(down.getMeasuredHeight() / 2);
        down.setRotation(180);
        down.setX(width / 2 - down.getMeasuredWidth() / 2);
        down.setY(height / 2);
    }
    private void placeLeftSector(int radius, int height) {
        View left = addSector(radius, isSelected(Direction.Left));
        // A -90 rotation about the top-left corner swings the drawable above its origin, so setY
        // pushes it down by half its measured width. With height 200 and width 141, it spans
        // roughly y 29 to 170 and x 0 to 100.
        left.setPivotX(0);
        left.setPivotY(0);
        left.setRotation(-90);
        left.setY(height / 2 + left.getMeasuredWidth() / 2);
    }
    private void placeRightSector(int radius, int width, int height) {
        View right = addSector(radius, isSelected(Direction.Right));
        // A 90 rotation about the top-left corner swings the drawable left of its origin, so
        // setX(width) puts its outer edge at width. With width 200, it spans x 100 to 200 and y 30
        // to 171.
        right.setPivotX(0);
        right.setPivotY(0);
        right.setRotation(90);
        right.setX(width);
        right.setY(height / 2 - right.getMeasuredWidth() / 2);
    }
    private View addSector(int radius, boolean isSelected) {
        View sector = createSector(radius, isSelected);
        // Lays the view out at the origin with its measured size so it has real bounds before the
        // pivot, rotation and translation move it.
        sector.layout(0, 0, sector.getMeasuredWidth(), sector.getMeasuredHeight());
        addView(sector);
        return sector;
    }
    private void placeSectors(int radius, int width, int height) {
        placeUpSector(radius, width);
        placeRightSector(radius, width, height);
        placeLeftSector(radius, height);
        placeDownSector(radius, width, height);
    }

    private void placeUpSector(int radius, int width) {
        View up = addSector(radius, isSelected(Direction.Up));
        // Left unrotated at y 0 and centered horizontally: 100 - 70 = 30 for width 200.
        up.setX(width / 2 - up.getMeasuredWidth() / 2);
    }

    public void setDirections(Set<Direction> newDirections) {
        // A null argument means no directions. The given set is kept by reference.
        this.directions = newDirections == null ? EnumSet.noneOf(Direction.class) : newDirections;
        requestLayout();
    }
    public void clear() {
        setDirections(EnumSet.noneOf(Direction.class));
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Removes children without itself requesting another layout, so views from earlier passes
        // do not pile up.
        removeAllViewsInLayout();
        int width = getMeasuredWidth() - PADDING;
        int height = getMeasuredHeight() - PADDING;
        // Example: a measured size of 212x212 gives width and height 200 and radius 100.
        int radius = Math.min(height, width) / 2;
        addBackground(width, height);
        placeSectors(radius, width, height);
    }
}
