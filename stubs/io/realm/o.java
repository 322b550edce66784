/*
 * Stand-in for a Realm internal type that io.realm.z.a names only as a type argument.
 */
package io.realm;

public interface o {
}
