/*
 * Creates one high-performance Wi-Fi lock from the application context's WifiManager and forwards
 * acquire and release to it; the lock's tag is the class name.
 */
package brinotix.com.cast.controller.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Keeps Wi-Fi awake while discovery runs. Not reference counted, so repeated acquire or release
 * calls are harmless.
 */
final class WifiLockHolder {
    private final WifiManager.WifiLock lock;

    WifiLockHolder(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio in its full-power mode while the lock is
        // held.
        this.lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, WifiLockHolder.class.getSimpleName());
        this.lock.setReferenceCounted(false);
    }

    void acquire() {
        this.lock.acquire();
    }

    void release() {
        this.lock.release();
    }
}
