/*
 * Stand-in for Realm's RealmObject (see Realm.java): the base of stored model classes. The
 * stand-in stores objects with Java serialization.
 */
package io.realm;

import java.io.Serializable;

/**
 * This class is Serializable here, unlike Realm's RealmObject, and it does not implement
 * RealmModel.
 */
public abstract class RealmObject implements Serializable {
}
