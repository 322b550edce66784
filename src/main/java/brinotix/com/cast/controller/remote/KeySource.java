/*
 * Runs one daemon thread that binds UDP port 64314 on all addresses and turns each twelve-byte
 * datagram into a ControllerKeyEvent, posted to the main thread. encode is the matching writer
 * used by EmulatorTarget, so both sides share the layout and UDP_PORT. The receiver field is the
 * only state the threads share: onResume sets it, and the thread clears it when it ends.
 */
package brinotix.com.cast.controller.remote;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

import brinotix.com.cast.cache.InputKey;
import brinotix.com.cast.cache.Port;
import brinotix.com.cast.controller.ControllerKeyEvent;
import brinotix.com.cast.optional.Optional;

/**
 * Host side of remote play: receives the key datagrams that remote gamepads send (see
 * EmulatorTarget) on UDP port 64314 and hands each one to the listeners on the main thread.
 */
public final class KeySource {
    private static final String TAG = KeySource.class.getSimpleName();
    static final int UDP_PORT = 64314;
    /**
     * A datagram holds three ints: port index, InputKey code, KeyAction code.
     */
    private static final int PACKET_SIZE = 12;
    private final List<KeyEventListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because onResume sets it and the receiver thread clears it on exit.
     */
    private volatile Thread receiver;

    static byte[] encode(Port port, InputKey key, ControllerKeyEvent.KeyAction action) {
        // ByteBuffer writes big-endian: port index 1 becomes bytes 00 00 00 01 at offset 0,
        // followed by the key code at offset 4 and the action code at offset 8.
        return ByteBuffer.allocate(PACKET_SIZE).putInt(port.getIndex()).putInt(key.getCode())
                .putInt(action.getCode()).array();
    }

    public void addListener(KeyEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts receiving unless it already does; once started it keeps receiving for the life of
     * the app.
     */
    public void onResume() {
        if (receiver == null) {
            receiver = new Thread(this::receive, TAG);
            // A daemon thread, so it does not keep the process alive.
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    private void receive() {
        // try-with-resources closes the socket whenever the loop ends, and only an IOException
        // ends it.
        try (DatagramSocket socket = DatagramChannel.open().socket()) {
            // Set before bind, the only point at which it takes effect.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(UDP_PORT));
            byte[] buffer = new byte[PACKET_SIZE];

            while (true) {
                // A new packet each time, because receive shrinks a packet's length to the
                // datagram it got; a reused one would cap later reads at the shortest datagram so
                // far.
                DatagramPacket packet = new DatagramPacket(buffer, PACKET_SIZE);
                socket.receive(packet);
                // Shorter datagrams are skipped; a longer one is cut to its first 12 bytes by
                // receive and so still passes.
                if (packet.getLength() != PACKET_SIZE) {
                    continue;
                }
                ByteBuffer data = ByteBuffer.wrap(buffer);
                Optional<Port> port = Port.fromIndex(data.getInt());
                Optional<InputKey> key = InputKey.fromCode(data.getInt());
                Optional<ControllerKeyEvent.KeyAction> action = ControllerKeyEvent.KeyAction.fromCode(data.getInt());
                // An unknown port index, key code or action code drops the whole datagram.
                if (port.isPresent() && key.isPresent() && action.isPresent()) {
                    dispatch(new ControllerKeyEvent(port.get(), key.get(), action.get()));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } finally {
            // A later onResume starts again.
            receiver = null;
        }
    }

    private void dispatch(final ControllerKeyEvent event) {
        mainHandler.post(() -> {
            // Iterates over a copy so that a listener may add or remove listeners while it is
            // being called.
            for (KeyEventListener listener : new ArrayList<>(listeners)) {
                listener.onEmulatorKeyEvent(event);
            }
        });
    }

    public interface KeyEventListener {
        void onInputEvent(int code, int ch, int action);

        void onTextEvent(String keycode);

        void onKeyEvent(KeyEvent event);

        void onEmulatorKeyEvent(ControllerKeyEvent keyEvent);
    }
}
