package brinotix.com.cast.romcache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory entities keyed by path. Adding an entity whose path is already known replaces the old
 * one.
 */
final class RomEntityIndex {
  private final Map<String, RomEntity> entries = new HashMap<>();

  void add(RomEntity entity) {
    entries.put(entity.getPath(), entity);
  }

  void addAll(Collection<RomEntity> entities) {
    for (RomEntity entity : entities) {
      entries.put(entity.getPath(), entity);
    }
  }

  h.e_2<List<RomEntity>> getAll() {
    // Copies the values, so later adds don't change a returned list. Order is unspecified.
    return h.e_2.f(new ArrayList<>(entries.values()));
  }
}
