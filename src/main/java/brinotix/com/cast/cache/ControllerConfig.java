package brinotix.com.cast.cache;

import java.util.List;
import java.util.Map;

/**
 * DefaultControllerConfig supplies button names and key codes. Subclasses provide layouts, ports
 * and the key map.
 */
public interface ControllerConfig {

    CacheSlot getLayout();

    List<CacheSlot> getLayouts();

    List<AudioConfig> getPorts();

    Map<Integer, Integer> getKeyMap();

    String[] getButtonNames();

    int[] getKeyCodes();
}
