/*
 * Encodes each key event with KeySource.encode on the caller's thread, then sends it to the host
 * address on KeySource.UDP_PORT from a single background thread, so datagrams leave in call order.
 * resume creates the socket and executor, pause queues the close behind pending sends, and sendKey
 * drops events whenever no executor exists.
 */
package brinotix.com.cast.controller.remote;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import brinotix.com.cast.cache.InputKey;
import brinotix.com.cast.cache.Port;
import brinotix.com.cast.controller.ControllerKeyEvent;

/**
 * Client side of remote play: sends the keys of one port to the host's KeySource. Keys are sent
 * only between resume() and pause(), off the main thread.
 */
public final class EmulatorTarget {
    private static final String TAG = EmulatorTarget.class.getSimpleName();
    private final InetAddress address;
    private final Port port;
    private DatagramSocket socket;
    private ExecutorService sender;

    public EmulatorTarget(InetAddress address, Port port) {
        this.address = address;
        this.port = port;
    }

    public void sendKey(ControllerKeyEvent.KeyAction action, InputKey key) {
        if (sender == null) {
            // Events are dropped before resume, after pause, and after a resume whose socket could
            // not be made, since sender is set only once the socket exists.
            return;
        }
        // The queued task keeps the socket that is current now, so a later pause or resume does
        // not swap it out under sends already queued.
        final DatagramSocket socket = this.socket;
        final byte[] data = KeySource.encode(port, key, action);
        sender.execute(() -> {
            try {
                socket.send(new DatagramPacket(data, data.length, address, KeySource.UDP_PORT));
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
        });
    }

    public void resume() {
        try {
            socket = new DatagramSocket();
            sender = Executors.newSingleThreadExecutor();
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Keys already queued are still sent, then the socket closes.
     */
    public void pause() {
        if (sender != null) {
            // The executor has one thread, so the close runs after the sends already queued, and
            // shutdown still lets those queued tasks finish.
            sender.execute(socket::close);
            sender.shutdown();
            sender = null;
        }
    }
}
