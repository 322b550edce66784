/*
 * The four d-pad directions a source can report as active.
 */
package brinotix.com.cast.ui.activity.control.dpad;

public enum Direction {
  Up, Right, Down, Left
}
