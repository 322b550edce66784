package brinotix.com.cast.cache;

import java.util.List;
import java.util.Map;

/**
 * DefaultControllerConfig supplies button names and key codes. Subclasses provide layouts, audio
 * configs and the key map.
 */
public interface ControllerConfig {

    CacheSlot getLayout();

    List<CacheSlot> getLayouts();

    List<AudioConfig> getAudioConfigs();

    Map<Integer, Integer> getKeyMap();

    String[] getButtonNames();

    int[] getKeyCodes();
}
