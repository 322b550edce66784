/*
 * Device categories announced by emulators, each with the lowercase label used in discovery
 * packets and returned by toString.
 */
package brinotix.com.cast.controller.discovery;

import brinotix.com.cast.optional.Optional;

public enum DeviceType {
    Mobile("mobile"),
    Tablet("tablet"),
    Tv("tv");

    private final String label;

    private DeviceType(String label) {
        this.label = label;
    }

    /**
     * The match ignores case, so "TV" gives Tv; a null or unknown label gives an absent Optional.
     */
    static Optional<DeviceType> fromLabel(String label) {
        for (DeviceType deviceType : values()) {
            if (deviceType.label.equalsIgnoreCase(label)) {
                return Optional.ofNullable(deviceType);
            }
        }

        return Optional.absent();
    }

    public String getLabel() {
        return this.label;
    }

    public String toString() {
        return this.label;
    }
}
