// Stand-in for Realm's io.realm.RealmMigration: the schema migration a configuration may run.
package io.realm;

public interface RealmMigration {

    /** Brings a Realm stored with schema oldVersion up to newVersion. */
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
