package com.pelvonor.chat.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Schema migration handed to RealmManager.init. The configuration RealmManager builds deletes the
 * Realm file whenever the stored schema differs (deleteRealmIfMigrationNeeded), so no version of
 * the chat database is carried over and there are no steps to run: a stored schema older than
 * the current one is dropped instead of migrated.
 */
public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // every older schema is dropped by the configuration (see the class comment)
    }

    /**
     * All Migration instances are the same migration, so configurations built with a new one
     * each time still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Migration;
    }

    @Override
    public int hashCode() {
        return Migration.class.hashCode();
    }
}
