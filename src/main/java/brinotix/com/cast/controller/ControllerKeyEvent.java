/*
 * Immutable value carrying one emulator key press or release: which port, which key, and whether
 * it went down or up. KeyAction maps each action to an integer code and back.
 */
package brinotix.com.cast.controller;

import brinotix.com.cast.cache.InputKey;
import brinotix.com.cast.cache.Port;
import brinotix.com.cast.optional.Optional;

public final class ControllerKeyEvent {
    private final InputKey emulatorKey;
    private final KeyAction keyAction;
    private final Port emulatorPort;

    public ControllerKeyEvent(Port emulatorPort, InputKey emulatorKey, KeyAction keyAction) {
        this.emulatorKey = emulatorKey;
        this.keyAction = keyAction;
        this.emulatorPort = emulatorPort;
    }

    public InputKey getEmulatorKey() {
        return this.emulatorKey;
    }

    public Port getEmulatorPort() {
        return this.emulatorPort;
    }

    public KeyAction getKeyAction() {
        return this.keyAction;
    }

    public String toString() {
        return "ControllerKeyEvent{emulatorKey=" + this.emulatorKey + ", keyAction=" + this.keyAction + ", emulatorPort=" + this.emulatorPort + '}';
    }

    /**
     * Down has code 0 and Up has code 1; the codes must stay distinct for fromCode to return a
     * single match.
     */
    public enum KeyAction {
        Down(0),
        Up(1);

        private final int code;

        private KeyAction(int code) {
            this.code = code;
        }

        /**
         * Linear search over the values: fromCode(1) gives Up, while an unmatched code such as 5
         * gives an absent Optional rather than null.
         */
        public static Optional<KeyAction> fromCode(int code) {
            for (KeyAction keyAction : values()) {
                if (keyAction.getCode() == code) {
                    return Optional.ofNullable(keyAction);
                }
            }

            return Optional.absent();
        }

        public int getCode() {
            return this.code;
        }
    }
}
