/*
 * Immutable description of an emulator heard during discovery: the sender's address, its announced
 * name and its model.
 */
package brinotix.com.cast.controller.discovery;

import java.net.InetAddress;

import brinotix.com.cast.util.StringUtils;

public final class DiscoveredEmulator {
    private final InetAddress address;
    private final String name;
    private final String model;


    /**
     * The name must not be null, because equals and hashCode call it directly; a null model is
     * stored as an empty string.
     */
    DiscoveredEmulator(InetAddress address, String name, String model, DeviceType deviceType) {
        this.address = address;
        this.name = name;
        this.model = StringUtils.nullToEmpty(model);
    }

    public String getName() {
        return this.name;
    }

    public InetAddress getAddress() {
        return this.address;
    }

    public String getModel() {
        return this.model;
    }

    /**
     * Equality and the hash use only the name and the address; the model is ignored.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DiscoveredEmulator)) {
            return false;
        } else {
            DiscoveredEmulator other = (DiscoveredEmulator)o;
            return this.name.equals(other.name) && this.address.equals(other.address);
        }
    }

    /**
     * Matches equals by combining only the name and address hashes, so two announcements from the
     * same host with the same name collapse to one entry in a hash set.
     */
    public int hashCode() {
        return 31 * this.name.hashCode() + this.address.hashCode();
    }

    public String toString() {
        return this.name;
    }
}
