/*
 * Reads and writes ROM entries in the default Realm, opening and closing an instance for each
 * operation. Saving is synchronous. Loading runs the query on the IO scheduler once subscribed and
 * skips paths that start with "zip:".
 */
package brinotix.com.cast.romcache;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

final class RomStore {
  private static Realm openRealm() {
    return Realm.getDefaultInstance();
  }

  private static boolean isZip(RealmRomEntity entity) {
    return entity.getPath().startsWith("zip:");
  }

  void save(final RomEntity entity) {
    try (Realm realm = openRealm()) {
      realm.executeTransaction(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
          realm.insertOrUpdate(entity.toRealm());
        }
      });
    }
  }

  Observable<List<RomEntity>> loadAll() {
    return Observable.create(new Observable.OnSubscribe<List<RomEntity>>() {
        @Override
        public void call(Subscriber<? super List<RomEntity>> subscriber) {
          try (Realm realm = openRealm()) {
            RealmResults<RealmRomEntity> query = realm.where(RealmRomEntity.class).findAll();
            // Rows are copied into RomEntity objects inside the try block because managed Realm
            // objects cannot be read once their instance is closed.
            List<RomEntity> entries = new ArrayList<>();
            for (RealmRomEntity row : query) {
              if (!isZip(row)) {
                entries.add(row.toRomEntity());
              }
            }
            subscriber.onNext(entries);
          }
        }
      })
        .subscribeOn(Schedulers.io());
  }
}
