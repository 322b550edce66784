/*
 * In-memory map of ROM entries keyed by path; adding an entry whose path is already present
 * replaces it, and getAll emits a single snapshot list in no guaranteed order.
 */
package brinotix.com.cast.romcache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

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

  Observable<List<RomEntity>> getAll() {
    return Observable.just(new ArrayList<>(entries.values()));
  }
}
