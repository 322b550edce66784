/*
 * Stand-in for Realm's RxObservableFactory, the interface that io.realm.rx.RealmObservableFactory
 * implements.
 */
package io.realm.rx;

/**
 * No methods are declared here, whereas Realm's interface declares the from(...) observable
 * methods.
 */
public interface RxObservableFactory {
}
