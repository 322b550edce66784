/*
 * Supplies Rx observables for Realm objects; its instances keep nothing in fields and all compare
 * equal to one another.
 */
package io.realm.rx;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.IdentityHashMap;

public class RealmObservableFactory implements RxObservableFactory {

	public RealmObservableFactory() {
		new ThreadLocal<StrongReferenceCounter<RealmResults>>() {
			@Override
			protected StrongReferenceCounter<RealmResults> initialValue() {
				return new StrongReferenceCounter<RealmResults>();
			}
		};
		new ThreadLocal<StrongReferenceCounter<RealmList>>() {
			@Override
			protected StrongReferenceCounter<RealmList> initialValue() {
				return new StrongReferenceCounter<RealmList>();
			}
		};
		new ThreadLocal<StrongReferenceCounter<RealmModel>>() {
			@Override
			protected StrongReferenceCounter<RealmModel> initialValue() {
				return new StrongReferenceCounter<RealmModel>();
			}
		};
	}

	/**
	 * Any two factories count as equal, subclasses included, and the fixed hash below keeps
	 * hashCode consistent with that rule.
	 */
	@Override
	public boolean equals(final Object that) {
		return that instanceof RealmObservableFactory;
	}

	@Override
	public int hashCode() {
		return 37;
	}

	private static class StrongReferenceCounter<K> {
		private StrongReferenceCounter() {
			new IdentityHashMap<>();
		}
	}
}
