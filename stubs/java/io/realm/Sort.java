// Stand-in for Realm's io.realm.Sort (the real Realm needs native code): the sort order of a query.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
