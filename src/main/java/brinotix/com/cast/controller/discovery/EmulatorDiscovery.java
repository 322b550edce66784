/*
 * Facade over discovery. The host side holds a Wi-Fi lock and runs an announcer, while the client
 * side starts and pauses a DiscoveryService listener.
 */
package brinotix.com.cast.controller.discovery;

import android.content.Context;

public final class EmulatorDiscovery {
    private final WifiLockHolder wifiLock;
    private final DiscoveryService service;
    private final DiscoveryAnnouncer announcer;

    public EmulatorDiscovery(Context context) {
        this.wifiLock = new WifiLockHolder(context);
        this.service = new DiscoveryService();
        this.announcer = new DiscoveryAnnouncer(context);
    }

    /**
     * Host side: holds the Wi-Fi lock and announces this emulator until stop().
     */
    public void start() {
        acquireWifiLock();
        this.announcer.start();
    }

    public void stop() {
        // Stops in the reverse order of start: the announcer first, then the lock.
        this.announcer.stop();
        releaseWifiLock();
    }

    /**
     * Client side: results reach the callback on the main thread until pause is called.
     */
    public void start(DiscoveryListener callback) {
        this.service.startListening(callback);
    }

    public void pause() {
        this.service.pauseListening();
    }

    public void releaseWifiLock() {
        this.wifiLock.release();
    }

    public void acquireWifiLock() {
        this.wifiLock.acquire();
    }
}
