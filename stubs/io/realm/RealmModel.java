/*
 * Stand-in for Realm's RealmModel, which io.realm.rx.RealmObservableFactory names only as a type
 * argument.
 */
package io.realm;

public interface RealmModel {
}
