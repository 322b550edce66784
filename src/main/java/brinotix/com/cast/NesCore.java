/*
 * Binds the native engine to a 256 x 240 NES core. One static config is shared by all instances,
 * and its single layout is handed out for any ROM.
 */
package brinotix.com.cast;

import nostalgia.framework.base.JniBridge;

import brinotix.com.cast.cache.CacheSlot;
import brinotix.com.cast.cache.ControllerConfig;
import brinotix.com.cast.cache.InputSettings;
import brinotix.com.cast.romcache.RomEntity;

final class NesCore extends InputSettings {

    /**
     * A 256 x 240 frame. The buttons are the standard controller's bits, in its read order:
     * A, B, Select, Start, Up, Down, Left, Right.
     */
    private static final ControllerConfig sharedConfig =
            new CoreConfig(256, 240, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80);

    NesCore(JniBridge bridge) {
        super(bridge);
    }

    @Override
    public ControllerConfig getConfig() {
        return sharedConfig;
    }

    /**
     * Ignores the entity and returns the shared layout object, the same instance for every ROM.
     */
    @Override
    public CacheSlot getLayout(RomEntity data) {
        return getConfig().getLayout();
    }
}
