/*
 * Callback for each discovered emulator; DiscoveryService calls it on the Android main thread.
 */
package brinotix.com.cast.controller.discovery;

public interface DiscoveryListener {
    void onEmulatorFound(DiscoveredEmulator emulator);
}
