/*
 * Stand-in for Realm's RealmQuery (see Realm.java): a query over every stored object of a class.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    /**
     * The rows are fixed when where() runs, not live as in Realm.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }
}
