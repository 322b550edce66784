/*
 * Stand-in for the accessor interface that Realm generates for RealmRomEntity (see Realm.java).
 */
package io.realm;

public interface w {
    void a(String name);

    boolean b();

    void d(boolean enabled);

    void f(String extra);

    String g();

    String h();

    String i();

    void j(Long dateMillis);

    Long k();
}
