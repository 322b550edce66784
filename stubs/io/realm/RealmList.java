/*
 * Stand-in for Realm's RealmList, which io.realm.rx.RealmObservableFactory names only as a type
 * argument.
 */
package io.realm;

/**
 * This is an empty interface here, whereas Realm's RealmList is a list class.
 */
public interface RealmList {
}
