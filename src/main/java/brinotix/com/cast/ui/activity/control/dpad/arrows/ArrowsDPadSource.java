/*
 * Adapts a DPadContainerView into a DPadSource by giving it four quarter-circle sectors, one per
 * direction, and translating sector selections into Direction sets. The constructor registers the
 * sectors together with a supplier that builds an ArrowsView on each layout pass. setListener
 * installs a view listener that forwards the mapped directions. Lookups rely on AngularSector
 * equality by bounds, so the sectors found in selections match the keys of sectorDirections.
 */
package brinotix.com.cast.ui.activity.control.dpad.arrows;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import brinotix.com.cast.ui.activity.control.dpad.AngularSector;
import brinotix.com.cast.ui.activity.control.dpad.DPadContainerView;
import brinotix.com.cast.ui.activity.control.dpad.DPadSource;
import brinotix.com.cast.ui.activity.control.dpad.Direction;

public final class ArrowsDPadSource implements DPadSource {

  private final Context context;
  private final Map<AngularSector, Direction> sectorDirections;
  private final DPadContainerView dpadView;

  public ArrowsDPadSource(Context context, DPadContainerView dpadView) {
    this.context = context;
    // This map must exist before setSectors runs just below, because createSectors fills it.
    this.sectorDirections = new HashMap<>();
    this.dpadView = dpadView;
    this.dpadView.setSectors(createSectors(), new DPadContainerView.ViewsSupplier() {
      @Override
      public View createView(Set<AngularSector> selectedSectors, Set<AngularSector> allSectors) {
        if (selectedSectors.isEmpty()) {
          return createArrowsView();
        } else {
          return createArrowsViewFor(selectedSectors);
        }
      }
    });
  }

  private Set<AngularSector> createSectors() {

    // Each sector is its base angle ±π/4, so the four tile the circle: right [-π/4, π/4], up [π/4,
    // 3π/4], left [3π/4, 5π/4] and down [5π/4, 7π/4]. Bounds are inclusive, so a touch exactly at
    // π/4 selects both right and up.
    AngularSector sectorRight = AngularSector.create(0.0, 0.25 * Math.PI);
    AngularSector sectorTop = AngularSector.create(0.5 * Math.PI, 0.25 * Math.PI);
    AngularSector sectorLeft = AngularSector.create(Math.PI, 0.25 * Math.PI);
    AngularSector sectorBottom = AngularSector.create(1.5 * Math.PI, 0.25 * Math.PI);

    sectorDirections.put(sectorRight, Direction.Right);
    sectorDirections.put(sectorTop, Direction.Up);
    sectorDirections.put(sectorLeft, Direction.Left);
    sectorDirections.put(sectorBottom, Direction.Down);

    return new HashSet<>(Arrays.asList(
        sectorRight,
        sectorTop,
        sectorLeft,
        sectorBottom
    ));
  }

  private ArrowsView createArrowsView() {
    ArrowsView view = new ArrowsView(context);
    view.setLayoutParams(new ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    );
    view.clearActiveDirections();
    return view;
  }

  /**
   * A direction is active when its sector's centre angle falls in any selected sector. With the
   * tiling above, each centre (0, π/2, π or 3π/2) is covered only by its own sector.
   */
  private ArrowsView createArrowsViewFor(Set<AngularSector> sectors) {
    ArrowsView view = createArrowsView();
    Set<Direction> directions = EnumSet.noneOf(Direction.class);
    for (Map.Entry<AngularSector, Direction> entry : sectorDirections.entrySet()) {
      if (isAngleCovered(sectors, entry.getKey().getCenterAngle())) {
        directions.add(entry.getValue());
      }
    }
    view.setActiveDirections(directions);
    return view;
  }

  private static boolean isAngleCovered(Set<AngularSector> sectors, double angle) {
    for (AngularSector sector : sectors) {
      if (sector.containsAngle(angle)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sectors that are not registered in sectorDirections are skipped.
   */
  private Set<Direction> mapToDirections(Set<AngularSector> sectors) {
    Set<Direction> directions = new HashSet<>();
    for (AngularSector sector : sectors) {
      if (sectorDirections.containsKey(sector)) {
        directions.add(sectorDirections.get(sector));
      }
    }
    return Collections.unmodifiableSet(directions);
  }

  @Override
  public void setListener(final DirectionsListener listener) {
    // Replaces any listener set on the view before, so only the most recent DirectionsListener
    // receives changes.
    this.dpadView.setEventsListener(new DPadContainerView.EventsListener() {
      @Override
      public void onSectorsChanged(
          DPadContainerView dpadView,
          Set<AngularSector> selectedSectors,
          Set<AngularSector> allSectors
      ) {
        listener.onDirectionsChanged(mapToDirections(selectedSectors));
      }
    });
  }

  @Override
  public Set<Direction> getActiveDirections() {
    return mapToDirections(this.dpadView.getActiveSectors());
  }
}
