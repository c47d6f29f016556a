// Stand-in for Realm's io.realm.internal.RealmObjectProxy, the interface of the proxy classes Realm's annotation
// processor generates. The in-memory io.realm store makes no proxies: it stores the model objects themselves.
package io.realm.internal;

public interface RealmObjectProxy {

    /** Attaches a proxy to its Realm row on construction. */
    void realm$injectObjectContext();
}
