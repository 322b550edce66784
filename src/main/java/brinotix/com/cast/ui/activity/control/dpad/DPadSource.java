/*
 * Supplies the set of active directions and notifies a listener when it changes.
 */
package brinotix.com.cast.ui.activity.control.dpad;

import java.util.Set;

public interface DPadSource {

  interface DirectionsListener {
    void onDirectionsChanged(Set<Direction> directions);
  }

  void setListener(DirectionsListener listener);

  Set<Direction> getActiveDirections();
}
