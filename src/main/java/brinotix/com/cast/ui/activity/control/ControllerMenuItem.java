/*
 * Marker type for controller menu entries; declares no methods.
 */
package brinotix.com.cast.ui.activity.control;

interface ControllerMenuItem {
}
