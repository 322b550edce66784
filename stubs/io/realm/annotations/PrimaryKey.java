/*
 * Stand-in for Realm's @PrimaryKey (see io/realm/Realm.java): the field whose value identifies a
 * stored object, so storing an object with the same value replaces it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
