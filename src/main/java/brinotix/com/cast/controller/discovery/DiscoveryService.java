/*
 * Listens for emulator announcements on a background thread and reports them on the Android main
 * thread. A single UdpListener runnable is created once and reused. startListening stores the
 * listener, recreates the executor if it was shut down, clears the pause flag and submits the
 * runnable; pauseListening only sets the flag, so the loop idles without closing its socket. Each
 * valid packet becomes a DiscoveredEmulator that is posted through the RxAndroid main-thread
 * scheduler.
 */
package brinotix.com.cast.controller.discovery;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

final class DiscoveryService {
    private static final String TAG = DiscoveryService.class.getSimpleName();
    private final DiscoveryService.UdpListener receiver;
    private ExecutorService executor;
    private DiscoveryListener listener;

    DiscoveryService() {
        this.receiver = new DiscoveryService.UdpListener(new DiscoveryListener() {
            @Override
            public void onEmulatorFound(DiscoveredEmulator emulator) {
                DiscoveryService.this.dispatchFound(emulator);
            }
        });
        this.executor = this.createExecutor();
    }

    private ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Hops from the receiving thread to the main thread. The listener is read at delivery time, so
     * a listener set by a later startListening receives results already queued, and a null
     * listener drops them.
     */
    private void dispatchFound(final DiscoveredEmulator emulator) {
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            public void call() {
                if (DiscoveryService.this.listener != null) {
                    DiscoveryService.this.listener.onEmulatorFound(emulator);
                }

            }
        });
    }

    void pauseListening() {
        this.receiver.pause();
    }

    void startListening(DiscoveryListener listener) {
        this.listener = listener;
        if (this.executor.isShutdown() || this.executor.isTerminated()) {
            this.executor = this.createExecutor();
        }
        this.receiver.resume();
        // The runnable is submitted on every call; on the single-thread executor, a second
        // submission waits until the running loop ends.
        this.executor.execute(this.receiver);
    }

    // Receives EMUDROID announcement packets on UDP port 64313.
    private static class UdpListener implements Runnable {
        private final DiscoveryListener listener;
        private DatagramSocket socket;
        /**
         * Volatile because pause and resume run on the caller's thread while run polls the flag on
         * the executor thread.
         */
        private volatile boolean paused;

        UdpListener(DiscoveryListener listener) {
            // Starts paused, so nothing is handled until resume is called.
            this.paused = true;
            this.listener = listener;
        }

        void pause() {
            this.paused = true;
        }

        void resume() {
            this.paused = false;
        }

        public void run() {
            int packetSizeBytes = 300;
            byte[] buffer = new byte[packetSizeBytes];

            try {
                this.socket = DatagramChannel.open().socket();
                this.socket.setReuseAddress(true);
                this.socket.bind(new InetSocketAddress("0.0.0.0", 64313));
                // A timeout of 0 makes receive block until a packet arrives.
                this.socket.setSoTimeout(0);

                while(!Thread.currentThread().isInterrupted()) {
                    try {
                        // Pausing is checked only between packets: a receive that is already
                        // waiting keeps blocking, so the first packet after a pause is still
                        // processed.
                        while(this.paused) {
                            Thread.sleep(1000L);
                        }

                        DatagramPacket packet = new DatagramPacket(buffer, 300);
                        this.socket.receive(packet);
                        // Only the received length is decoded, using the platform default charset;
                        // packets longer than the 300-byte buffer are cut off.
                        String packetData = new String(packet.getData(), 0, packet.getLength());
                        String[] parts = packetData.split("%");
                        // Fields are split on '%': marker, name, device type, model, for example
                        // "EMUDROID%Living room%tv%X1". An unknown type defaults to Mobile, and a
                        // packet without the model field gives an empty model.
                        if (parts.length >= 3 && parts[0].equals("EMUDROID")) {
                            DiscoveredEmulator emulator = new DiscoveredEmulator(packet.getAddress(), parts[1], parts.length > 3 ? parts[3] : null, DeviceType.fromLabel(parts[2]).orElse(DeviceType.Mobile));
                            this.listener.onEmulatorFound(emulator);
                        }
                    } catch (SocketTimeoutException e) {
                        Log.d(DiscoveryService.TAG, "timeout", e);
                    } catch (Exception e) {
                        Log.e(DiscoveryService.TAG, "", e);
                    }
                }
            } catch (Exception e) {
                Log.e(DiscoveryService.TAG, "", e);
            } finally {
                // Errors inside the loop are caught there, so the socket is closed only after an
                // interrupt or a failure while opening or binding.
                if (this.socket != null) {
                    this.socket.close();
                }

            }

        }
    }
}
