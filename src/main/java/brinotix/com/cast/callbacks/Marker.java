package brinotix.com.cast.callbacks;

/**
 * Marker interface without members.
 */
public interface Marker {
}
