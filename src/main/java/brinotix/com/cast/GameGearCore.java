/*
 * Binds the native engine to a 160 x 144 Game Gear core. The one static config is shared by every
 * instance, and every ROM gets that config's single layout, so the frame size never depends on the
 * ROM.
 */
package brinotix.com.cast;

import nostalgia.framework.base.JniBridge;

import brinotix.com.cast.cache.CacheSlot;
import brinotix.com.cast.cache.ControllerConfig;
import brinotix.com.cast.cache.InputSettings;
import brinotix.com.cast.romcache.RomEntity;

final class GameGearCore extends InputSettings {

    /**
     * A 160 x 144 frame. The pad's directions take the low bits and buttons 1 (A) and 2 (B) the
     * next two, with Start on the top bit. The Game Gear has no Select; it gets a bit of its own.
     */
    private static final ControllerConfig sharedConfig =
            new CoreConfig(160, 144, 0x10, 0x20, 0x40, 0x80, 0x01, 0x02, 0x04, 0x08);

    GameGearCore(JniBridge bridge) {
        super(bridge);
    }

    @Override
    public ControllerConfig getConfig() {
        return sharedConfig;
    }

    /**
     * The ROM is not read. Every entity gets the same CacheSlot object, so a change to its public
     * fields shows in every game.
     */
    @Override
    public CacheSlot getLayout(RomEntity data) {
        return getConfig().getLayout();
    }
}
