/*
 * Four controller ports numbered 0 to 3. fromIndex returns the matching port, or absent for any
 * other index such as 4 or -1.
 */
package brinotix.com.cast.cache;

import brinotix.com.cast.optional.Optional;

public enum Port {

    Port0(0),
    Port1(1),
    Port2(2),
    Port3(3);

    private final int index;

    Port(int index) {
        this.index = index;
    }

    public static Optional<Port> fromIndex(int index) {

        for (Port value : Port.values()) {
            if (value.getIndex() == index) {
                return Optional.ofNullable(value);
            }
        }

        return Optional.absent();
    }

    public int getIndex() {
        return index;
    }
}
