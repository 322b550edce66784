/*
 * Builds one announcement packet when started and has a single scheduler thread send it every
 * second until stop. The device name comes from the global device_name setting, with the model as
 * fallback, and the type is worked out from the UI mode and screen width. stop tears down the
 * socket and executor that start made, so stop after a start that failed does nothing.
 */
package brinotix.com.cast.controller.discovery;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import brinotix.com.cast.controller.NetworkUtils;

/**
 * Host side of discovery: sends "EMUDROID%name%type%model" to the network's broadcast address on
 * UDP port 64313 once a second, the packet that DiscoveryService reads.
 */
final class DiscoveryAnnouncer {
    private static final String TAG = DiscoveryAnnouncer.class.getSimpleName();
    private final Context context;
    private ScheduledExecutorService executor;
    private DatagramSocket socket;

    DiscoveryAnnouncer(Context context) {
        this.context = context;
    }

    void start() {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        Configuration config = context.getResources().getConfiguration();
        // Television UI mode wins. Otherwise a smallest width of 600 dp or more counts as a
        // tablet, so a phone at 411 dp reports Mobile and an 800 dp device reports Tablet.
        DeviceType type = (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
                ? DeviceType.Tv : config.smallestScreenWidthDp >= 600 ? DeviceType.Tablet : DeviceType.Mobile;
        byte[] message = ("EMUDROID%" + (name != null ? name : Build.MODEL) + "%" + type.getLabel() + "%" + Build.MODEL).getBytes();

        try {
            InetAddress address = InetAddress.getByName(NetworkUtils.getBroadcastAddress(context));
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            final DatagramPacket packet = new DatagramPacket(message, message.length, address, 64313);
            // A final local so the lambda keeps this socket.
            final DatagramSocket sendSocket = socket;
            executor = Executors.newSingleThreadScheduledExecutor();
            // With a fixed delay, each send starts one second after the last one ended. Catching
            // the IOException inside the task keeps one failed send from cancelling all later
            // runs, as an exception thrown out of the task would.
            executor.scheduleWithFixedDelay(() -> {
                try {
                    sendSocket.send(packet);
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }, 0, 1, TimeUnit.SECONDS);
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
    }

    void stop() {
        if (executor != null) {
            // shutdownNow stops further sends before the socket they use is closed.
            executor.shutdownNow();
            executor = null;
            socket.close();
        }
    }
}
