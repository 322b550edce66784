/*
 * Builds four angular touch sectors for a directional pad and binds them to a DPadContainerView.
 * The sectors are centered at 0, π/2, π and 3π/2 and are mapped to Right, Up, Left and Down. The
 * container gets a supplier that builds a DPadSectorsView with the matching directions
 * highlighted. Container events are turned into direction sets for a DPadSource listener. The
 * sector-to-direction map is filled while the constructor runs and is then read both when views
 * are drawn and when directions are reported.
 */
package brinotix.com.cast.ui.activity.control.dpad.sector;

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

public final class DPadSectorBinder implements DPadSource {
    private final Context context;
    /**
     * Filled once by createSectors during construction. Its keys are the exact sector objects
     * handed to the container, and directionsOf depends on that when it looks active sectors up by
     * key.
     */
    private final Map<AngularSector, Direction> sectorDirections;
    private final DPadContainerView container;

    public DPadSectorBinder(Context context, DPadContainerView container) {
        this.context = context;
        this.sectorDirections = new HashMap<>();
        this.container = container;
        // createSectors() is evaluated as an argument before setSectors runs, so the map is
        // already populated by the time the container receives the sectors.
        container.setSectors(createSectors(), new DPadContainerView.ViewsSupplier() {
            @Override
            public View createView(Set<AngularSector> activeSectors, Set<AngularSector> previousActiveSectors) {
                // An empty active set gives a view with every sector drawn unpressed.
                if (activeSectors.isEmpty()) {
                    return createEmptyView();
                } else {
                    return createSelectionView(activeSectors);
                }
            }
        });
    }

    private Set<AngularSector> createSectors() {
        // Every sector spans 65 degrees (in radians) around its center angle.
        double sectorAngle = 1.1344640137963142;
        AngularSector right = AngularSector.create(0, sectorAngle);
        AngularSector up = AngularSector.create(Math.PI / 2, sectorAngle);
        AngularSector left = AngularSector.create(Math.PI, sectorAngle);
        AngularSector down = AngularSector.create(Math.PI * 3 / 2, sectorAngle);

        sectorDirections.put(right, Direction.Right);
        sectorDirections.put(up, Direction.Up);
        sectorDirections.put(left, Direction.Left);
        sectorDirections.put(down, Direction.Down);

        return new HashSet<>(Arrays.asList(right, up, left, down));
    }

    private DPadSectorsView createSelectionView(Set<AngularSector> sectors) {
        DPadSectorsView result = createEmptyView();
        Set<Direction> directions = EnumSet.noneOf(Direction.class);

        // Matches by geometry rather than by key: a direction is highlighted when its sector's
        // center angle lies inside any active sector, even if that active sector is a different
        // object from the map key.
        for(Map.Entry<AngularSector, Direction> sector : sectorDirections.entrySet()) {
            if (containsAngle(sectors, sector.getKey().getCenterAngle())) {
                directions.add(sector.getValue());
            }
        }
        result.setDirections(directions);
        return result;
    }

    private DPadSectorsView createEmptyView() {
        DPadSectorsView directionalPad = new DPadSectorsView(context);
        directionalPad.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        directionalPad.clear();
        return directionalPad;
    }

    private static boolean containsAngle(Set<AngularSector> sectors, double angle) {
        for(AngularSector r : sectors) {
            if (r.containsAngle(angle)){
                return true;
            }
        }
        return false;
    }

    /**
     * Active sectors missing from the map are skipped, and the set merges repeated directions.
     * Empty input gives an empty read-only set.
     */
    private Set<Direction> directionsOf(Set<AngularSector> activeSectors) {
        Set<Direction> result = new HashSet<>();
        for (AngularSector s: activeSectors) {
            if (sectorDirections.containsKey(s)) {
                result.add(sectorDirections.get(s));
            }
        }
        return Collections.unmodifiableSet(result);
    }
    @Override
    public void setListener(final DirectionsListener listener) {
        // Replaces any events listener the container already had. Only the new active sectors are
        // passed on; the previous ones are ignored.
        container.setEventsListener(new DPadContainerView.EventsListener() {
            @Override
            public void onSectorsChanged(DPadContainerView container, Set<AngularSector> activeSectors, Set<AngularSector> previousActiveSectors) {
                listener.onDirectionsChanged(directionsOf(activeSectors));
            }
        });
    }

    @Override
    public Set<Direction> getActiveDirections() {
        return directionsOf(container.getActiveSectors());
    }
}
