/*
 * Single access point for ROM entries: it loads them from RomStore once, keeps them in an index
 * and notifies listeners when they change. The first getEntries call starts the load. Callers that
 * arrive before it finishes get the AsyncSubject, which emits the loaded list once it completes,
 * and callers after that read the index directly.
 */
package brinotix.com.cast.romcache;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.AsyncSubject;

public class RomRepository {
  private final List<Listener> listeners = new ArrayList<>();
  private AsyncSubject<List<RomEntity>> subject = AsyncSubject.create();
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
    // Saves synchronously on the calling thread before listeners are told of the change.
    store.save(entry);
    notifyListeners();
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public Observable<List<RomEntity>> getEntries() {
    final Observable<List<RomEntity>> observable = loaded
        ? cache.getAll()
        : subject.asObservable();

    if (loaded || loading) {
      return observable;
    }

    loading = true;

    store.loadAll()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<List<RomEntity>>() {
        @Override
        public void call(List<RomEntity> romEntities) {
          loading = false;
          loaded = true;
          cache.addAll(romEntities);
          subject.onNext(romEntities);
          // onCompleted is what makes the AsyncSubject release its value to current and future
          // subscribers.
          subject.onCompleted();
          notifyListeners();
        }
      });
    return subject.asObservable();
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public interface Listener {
    void onRomsChanged();
  }
}
