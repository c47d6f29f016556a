// Stand-in for Realm's io.realm.DynamicRealm, the untyped Realm handed to a RealmMigration. The in-memory
// io.realm store keeps no schema on disk, so no migration runs on it (RealmManager deletes on a version change).
package io.realm;

public final class DynamicRealm {

    private DynamicRealm() {
    }
}
