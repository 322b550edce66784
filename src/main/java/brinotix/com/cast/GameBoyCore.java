/*
 * Supplies the Game Boy setup to the shared input-settings base, using one controller config that
 * is held in a static field and shared by every instance. That config offers a single video layout
 * of 160 by 144 and a single 16-bit PCM audio setup at 22050 Hz, both built once when the class is
 * first loaded. It also offers a key map from input key codes to output values. Every ROM gets the
 * same layout.
 */
package brinotix.com.cast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nostalgia.framework.base.JniBridge;

import brinotix.com.cast.cache.AudioConfig;
import brinotix.com.cast.cache.CacheSlot;
import brinotix.com.cast.cache.ControllerConfig;
import brinotix.com.cast.cache.DefaultControllerConfig;
import brinotix.com.cast.cache.InputKey;
import brinotix.com.cast.cache.InputSettings;
import brinotix.com.cast.romcache.RomEntity;

final class GameBoyCore extends InputSettings {

    private static ControllerConfig sharedConfig = new GameBoyConfig();

    GameBoyCore(JniBridge bridge) {
        super(bridge);
    }

    @Override
    public ControllerConfig getConfig() {
        // Only true if sharedConfig has been cleared, because the field initializer already
        // creates one.
        if (sharedConfig == null) {
            sharedConfig = new GameBoyConfig();
        }
        return sharedConfig;
    }

    @Override
    public CacheSlot getLayout(RomEntity data) {
        // The ROM argument is ignored.
        return getConfig().getLayout();
    }

    private static class GameBoyConfig extends DefaultControllerConfig {

        /**
         * Static lists returned directly by the getters, so a caller that changes them changes
         * them for every user.
         */
        static List<CacheSlot> videoConfigs = new ArrayList<>();
        static List<AudioConfig> audioConfigs = new ArrayList<>();

        static {
            CacheSlot videoConfig = new DefaultVideoConfig();

            videoConfig.quality = 60;
            videoConfig.name = "default";
            videoConfig.width = 160;
            videoConfig.height = 144;

            videoConfigs.add(videoConfig);

            AudioConfig audioConfig = new PcmAudioConfig();

            audioConfig.enabled = true;
            audioConfig.format = AudioConfig.Format.PCM16;
            audioConfig.bufferSize = 16384;
            audioConfig.sampleRate = 22050;

            audioConfigs.add(audioConfig);
        }

        @Override
        public CacheSlot getLayout() {
            // Relies on the static block having added exactly one layout.
            return videoConfigs.get(0);
        }

        @Override
        public List<CacheSlot> getLayouts() {
            return videoConfigs;
        }

        @Override
        public List<AudioConfig> getAudioConfigs() {
            return audioConfigs;
        }

        @Override
        public Map<Integer, Integer> getKeyMap() {
            // A new map is built on each call. The eight plain keys get distinct single-bit values
            // from 0x01 to 0x80, while the two turbo keys get 1001 and 1002, which lie outside
            // that 8-bit range.
            Map<Integer, Integer> map = new HashMap<>();

            map.put(InputKey.KeyA.getCode(), 0x01);
            map.put(InputKey.KeyB.getCode(), 0x02);
            map.put(InputKey.KeySelect.getCode(), 0x04);
            map.put(InputKey.KeyStart.getCode(), 0x08);
            map.put(InputKey.KeyUp.getCode(), 0x40);
            map.put(InputKey.KeyDown.getCode(), 0x80);
            map.put(InputKey.KeyLeft.getCode(), 0x20);
            map.put(InputKey.KeyRight.getCode(), 0x10);
            map.put(InputKey.KeyATurbo.getCode(), 1001);
            map.put(InputKey.KeyBTurbo.getCode(), 1002);

            return map;
        }

        private static class DefaultVideoConfig extends CacheSlot {

            @Override
            public int estimateBytes() {
                return 0;
            }
        }

        private static class PcmAudioConfig extends AudioConfig {

            @Override
            public int getChannels() {
                return 0;
            }
        }
    }
}
