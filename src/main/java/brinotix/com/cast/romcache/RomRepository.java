package brinotix.com.cast.romcache;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ROM entries in memory and in Realm. The first getEntries call loads the stored entries
 * once.
 */
public class RomRepository {
  private final List<Listener> listeners = new ArrayList<>();
  private h.p.a<List<RomEntity>> subject = h.p.a.r();
  private final RomStore store = new RomStore();
  private final RomEntityIndex cache = new RomEntityIndex();

  private boolean loaded;
  private boolean loading;

  private void notifyListeners() {
    for (Listener listener : listeners) {
      listener.onRomsChanged();
    }
  }
  public void addEntry(RomEntity entry) {
    cache.add(entry);
    // Saved synchronously before listeners are told.
    store.save(entry);
    notifyListeners();
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public h.e_2<List<RomEntity>> getEntries() {
    final h.e_2<List<RomEntity>> observable = loaded
        ? cache.getAll()
        : subject.p();

    // Only the first call starts a load. Calls made during loading share the subject, and later
    // calls read the cache.
    if (loaded || loading) {
      return observable;
    }

    loading = true;

    store.loadAll()
      .k(h.i.b.a.a())
      .n(new h.k.b_2<List<RomEntity>>() {
        @Override
        public void a(List<RomEntity> romEntities) {
          // The flags flip before listeners run, so a listener calling getEntries reads the cache
          // instead of starting another load.
          loading = false;
          loaded = true;
          // This runs after any addEntry calls made while loading, so stored rows overwrite cached
          // entries with the same path.
          cache.addAll(romEntities);
          subject.e(romEntities);
          subject.d();
          notifyListeners();
        }
      });
    return subject.p();
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public interface Listener {
    void onRomsChanged();
  }
}
