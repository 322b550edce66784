/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java): names the file that holds the stored
 * objects.
 */
package io.realm;

public class RealmConfiguration {
    final String name;
    final boolean deleteIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.deleteIfMigrationNeeded = builder.deleteIfMigrationNeeded;
    }

    public static class Builder {
        private String name = "default.realm";
        private boolean deleteIfMigrationNeeded;

        /** A stored file that can no longer be read is deleted instead of failing. */
        public Builder deleteRealmIfMigrationNeeded() {
            // Here any file that cannot be read is deleted, while Realm deletes only when a schema
            // change needs migration.
            deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
