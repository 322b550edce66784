/*
 * Stand-in for the Realm internal interface that io.realm.z.a implements.
 */
package io.realm.z;

public interface b_2 {
}
