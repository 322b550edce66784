/*
 * Maps controller inputs to integer codes. fromCode scans values() and returns the first match,
 * and toCodes copies a set's codes in the set's iteration order.
 */
package brinotix.com.cast.cache;

import java.util.Set;

import brinotix.com.cast.optional.Optional;

public enum InputKey {

    KeyUp(6),
    KeyDown(7),
    KeyRight(9),
    KeyLeft(8),

    KeyStart(4),
    KeySelect(5),

    KeyA(0),
    KeyB(1),

    KeyATurbo(0x00FF),
    KeyBTurbo(0x0100),

    KeyX(2),
    KeyY(3),

    Key_Back(900),
    Key_Menu(902),

    /**
     * Codes repeat: ActionDown shares 0 with KeyA and ActionUp shares 1 with KeyB, so fromCode(0)
     * returns KeyA, which is declared first.
     */
    ActionDown(0),
    ActionUp(1);

    private final int code;

    InputKey(int code) {
        this.code = code;
    }

    public static Optional<InputKey> fromCode(int code) {
        for (InputKey inputKey : values()) {
            if (inputKey.getCode() == code) {
                return Optional.ofNullable(inputKey);
            }
        }
        return Optional.absent();
    }

    public static int[] toCodes(Set<InputKey> keys) {
        int[] values = new int[keys.size()];
        int index = 0;
        for (InputKey value : keys) {
            values[index] = value.getCode();
            index += 1;
        }
        return values;
    }

    public int getCode() {
        return code;
    }
}
