/*
 * Bridges one controller port to the emulator session. It registers a listener on the shared
 * KeySource, and when an emulator key event for its own port arrives, it translates the key
 * through the controller key map and passes it to the session. Android key events only update a
 * set of held key codes, and input and text events are received but ignored. start must be called
 * to begin receiving, and stop removes the listener again.
 */
package brinotix.com.cast.controller;

import android.util.Log;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Map;

import brinotix.com.cast.cache.Emulator;
import brinotix.com.cast.cache.Port;
import brinotix.com.cast.controller.remote.KeySource;

final class KeyForwarder {
    private static final String TAG = KeyForwarder.class.getSimpleName();
    /**
     * Read once from the session's controller config in the constructor; it maps emulator key
     * codes to the codes passed to session.onKey.
     */
    private final Map<Integer, Integer> keyMap;
    private final HashSet<Integer> pressedKeys = new HashSet<>();
    private final KeySource keySource;
    private final Port port;
    /**
     * Adapter that forwards each callback to the private handler of the same name. Keeping it in a
     * field gives removeListener the same instance that addListener received.
     */
    private final KeySource.KeyEventListener listener = new KeySource.KeyEventListener() {
        @Override
        public void onInputEvent(int code, int ch, int action) {
            KeyForwarder.this.onInputEvent(code, ch, action);
        }

        @Override
        public void onTextEvent(String keycode) {
            KeyForwarder.this.onTextEvent(keycode);
        }

        @Override
        public void onKeyEvent(KeyEvent event) {
            KeyForwarder.this.onKeyEvent(event);
        }

        @Override
        public void onEmulatorKeyEvent(ControllerKeyEvent keyEvent) {
            KeyForwarder.this.onEmulatorKeyEvent(keyEvent);
        }
    };
    private final Emulator session;

    KeyForwarder(KeySource keySource, Emulator session,  Port port) {

        this.session = session;
        this.keyMap = session.getControllerConfig().getKeyMap();
        this.keySource = keySource;
        this.port = port;
    }

    private void onInputEvent(int port, int type, int code) {

    }

    private void onKeyEvent(KeyEvent event) {
        // A repeated down for a held key, or an up for a key that is not held, leaves the set
        // unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN && !this.pressedKeys.contains(event.getKeyCode())) {
            this.pressedKeys.add(event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP && this.pressedKeys.contains(event.getKeyCode())) {
            this.pressedKeys.remove(event.getKeyCode());
        }

    }

    private void onEmulatorKeyEvent(ControllerKeyEvent keyEvent) {
        Log.e(TAG,"emulatoKeyEvent "+keyEvent);
        // All forwarders receive each event from the shared source, so this check lets only the
        // forwarder for the event's port act.
        if (keyEvent.getEmulatorPort() == this.port) {
            // The emulator key code is translated through keyMap. The last argument is true only
            // for a key press.
            this.session.onKey(keyEvent.getEmulatorPort().getIndex(), this.keyMap.get(keyEvent.getEmulatorKey().getCode()), keyEvent.getKeyAction() == ControllerKeyEvent.KeyAction.Down);
        }

    }

    private void onTextEvent(String character) {

    }

    void start() {
        this.session.stop();
        this.keySource.addListener(this.listener);
    }

    void stop() {
        this.session.stop();
        this.keySource.removeListener(this.listener);
    }
}
