/*
 * Stand-in for the accessor interface that Realm generates for RealmRomEntity (see Realm.java).
 */
package io.realm;

public interface brinotix_com_cast_romcache_RealmRomEntityRealmProxyInterface {
    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$path();

    void realmSet$path(String value);

    String realmGet$extra();

    void realmSet$extra(String value);

    boolean realmGet$enabled();

    void realmSet$enabled(boolean value);

    Long realmGet$dateMillis();

    void realmSet$dateMillis(Long value);
}
